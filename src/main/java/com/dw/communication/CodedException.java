package com.dw.communication;

public final class CodedException extends Exception
{
	public final String code;

	/**
	 * Keeps the code next to the exception message.
	 */
	public CodedException(String code, String message, int flags)
	{
		super(message);
		this.code = code;
	}
}

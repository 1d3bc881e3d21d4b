package com.dw.communication;

public final class CodedException extends Exception
{
	public final String code;

	/** The text shown to the user; the same as the exception message. */
	public final String detail;

	/**
	 * Keeps the code next to the exception message.
	 */
	public CodedException(String code, String message, int flags)
	{
		super(message);
		this.code = code;
		this.detail = message;
	}
}

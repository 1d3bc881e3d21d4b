package com.dw.communication;

/** Exception carrying a code string alongside its message. */
public final class CodedException2 extends Exception {
	/**
	 * The code is kept separate from the message, and either may be null.
	 */
	public final String code;

	public CodedException2(String message, String code) {
		super(message);
		this.code = code;
	}
}

/*
 * Mutable holder without behavior for a code, results, errors, message, count and finished flag.
 */
package com.dw.communication;

public final class UpdateSessionState
{
	public int code;
	public ProfileDraft result;
	public Company info;
	public Profile fallbackError;
	public String message;
	public int count;
	public Profile error;
	public boolean finished;
}

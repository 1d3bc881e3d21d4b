/*
 * Immutable proofreading input holding only the text. Equality and hashing use the text alone, so
 * a null text makes both throw NullPointerException.
 */
package app.proofreading;

import app.bridge.DialogHelper;

public final class ProofreadingRequest
{
	public final String text;

	public ProofreadingRequest(String text)
	{
		this.text = text;
	}

	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof ProofreadingRequest)
		{
			return this.text.equals(((ProofreadingRequest) obj).text);
		}
		return false;
	}

	public final int hashCode()
	{
		// A fixed seed of 1000003 squared, mixed with the text hash.
		return (1000003 * 1000003 ^ this.text.hashCode()) * 1000003;
	}

	public final String toString()
	{
		return DialogHelper.append(new StringBuilder("ProofreadingRequest{overrideRequestKind=null, text="), this.text, ", maxDecodeSteps=0}");
	}
}

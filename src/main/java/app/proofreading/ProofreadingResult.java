/*
 * Immutable wrapper around the o2_2 results that refuses null, so equals, hashCode and toString
 * can delegate to them without checks.
 */
package app.proofreading;

import app.bridge.DialogHelper;

import com.google.android.gms.internal.mlkit_genai_proofreading.o2_2;

public final class ProofreadingResult
{
	public final o2_2 results;

	public ProofreadingResult(o2_2 results)
	{
		if (results != null)
		{
			this.results = results;
			return;
		}
		throw new NullPointerException("Null results");
	}

	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof ProofreadingResult)
		{
			return this.results.equals(((ProofreadingResult) obj).results);
		}
		return false;
	}

	public final int hashCode()
	{
		// XOR with 1000003 keeps equal results hashing equally, since equals also delegates to
		// them.
		return this.results.hashCode() ^ 1000003;
	}

	public final String toString()
	{
		return DialogHelper.join("ProofreadingResult{results=", this.results.toString(), "}");
	}
}

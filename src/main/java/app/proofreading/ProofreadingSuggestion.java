/*
 * Immutable pair of suggested text and its float score, compared and hashed by both fields. A null
 * text throws in equals and hashCode.
 */
package app.proofreading;

public final class ProofreadingSuggestion
{
	public final float score;
	public final String text;

	public ProofreadingSuggestion(String text, float score)
	{
		this.text = text;
		this.score = score;
	}

	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof ProofreadingSuggestion)
		{
			ProofreadingSuggestion proofreadingSuggestion = (ProofreadingSuggestion) obj;
			// Scores compare by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, which
			// matches hashCode.
			if (this.text.equals(proofreadingSuggestion.text) && Float.floatToIntBits(this.score) == Float.floatToIntBits(proofreadingSuggestion.score))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	public final int hashCode()
	{
		return ((this.text.hashCode() ^ 1000003) * 1000003) ^ Float.floatToIntBits(this.score);
	}

	public final String toString()
	{
		return "ProofreadingSuggestion{text=" + this.text + ", score=" + this.score + "}";
	}
}

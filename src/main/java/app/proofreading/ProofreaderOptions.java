/*
 * Immutable value holding the Android context and the inputType that AiCoreProofreaderClient maps
 * to a language. Equality and hashing use both fields.
 */
package app.proofreading;

import app.bridge.DialogHelper;

import android.content.Context;

public final class ProofreaderOptions
{
	public final Context context;
	public final int inputType;

	public ProofreaderOptions(Context context, int inputType)
	{
		this.context = context;
		this.inputType = inputType;
	}

	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof ProofreaderOptions)
		{
			ProofreaderOptions proofreaderOptions = (ProofreaderOptions) obj;
			if (this.context.equals(proofreaderOptions.context) && this.inputType == proofreaderOptions.inputType)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	public final int hashCode()
	{
		// Mixes the context hash, a fixed 1 and inputType by XOR and multiplication by 1000003. A
		// null context throws here and in equals.
		return ((0xd5009d89 ^ this.context.hashCode()) * 1000003 ^ 1) * 1000003 ^ this.inputType;
	}

	public final String toString()
	{
		return DialogHelper.format(DialogHelper.prefixJoin("ProofreaderOptions{targetVersion=null, context=", String.valueOf(this.context), ", inputType=1, language="), this.inputType, "}");
	}
}

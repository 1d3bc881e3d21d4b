/*
 * Copies the current text of each EditText into the given map under its key, suited to Map.forEach
 * over key-to-field pairs.
 */
package com.dw.communication;

import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;

public final class FieldTextCollector implements BiConsumer
{
	public final LinkedHashMap values;

	public FieldTextCollector(LinkedHashMap values)
	{
		this.values = values;
	}

	@Override public final void accept(Object key, Object field)
	{
		String fieldKey = (String) key;
		String textValue = ((EditText) field).getText().toString();
		// A repeated key replaces the earlier text but keeps its first position.
		this.values.put(fieldKey, textValue);
	}
}

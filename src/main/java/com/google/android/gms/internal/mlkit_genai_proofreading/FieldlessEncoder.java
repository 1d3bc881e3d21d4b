package com.google.android.gms.internal.mlkit_genai_proofreading;

import encoding.ValueEncoder;

/**
 * Encoder of a message type that carries no fields of its own: encoding it writes nothing.
 */
public abstract class FieldlessEncoder implements ValueEncoder {
    @Override
    public final void encode(Object value, Object context) {
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ve extends FieldlessEncoder {
    public static final ve a = new ve();
}

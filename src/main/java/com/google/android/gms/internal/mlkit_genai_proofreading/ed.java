package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ed extends FieldlessEncoder {
    public static final ed a = new ed();
}

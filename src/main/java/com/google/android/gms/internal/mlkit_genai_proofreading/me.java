package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class me extends FieldlessEncoder {
    public static final me a = new me();
}

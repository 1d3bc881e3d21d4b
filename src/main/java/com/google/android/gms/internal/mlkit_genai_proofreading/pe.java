package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class pe extends FieldlessEncoder {
    public static final pe a = new pe();
}

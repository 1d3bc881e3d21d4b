package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class fe extends FieldlessEncoder {
    public static final fe a = new fe();
}

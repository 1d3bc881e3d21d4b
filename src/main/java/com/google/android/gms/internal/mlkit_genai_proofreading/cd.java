package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class cd extends FieldlessEncoder {
    public static final cd a = new cd();
}

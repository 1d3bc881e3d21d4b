package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ia extends FieldlessEncoder {
    public static final ia a = new ia();
}

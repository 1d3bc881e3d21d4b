package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class mc extends FieldlessEncoder {
    public static final mc a = new mc();
}

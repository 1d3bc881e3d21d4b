package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class bc extends FieldlessEncoder {
    public static final bc a = new bc();
}

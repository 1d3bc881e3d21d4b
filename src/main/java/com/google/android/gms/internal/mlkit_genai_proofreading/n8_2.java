package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class n8_2 extends FieldlessEncoder {
    public static final n8_2 a = new n8_2();
}

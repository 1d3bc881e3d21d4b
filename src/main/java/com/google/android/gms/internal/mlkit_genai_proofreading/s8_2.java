package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class s8_2 extends FieldlessEncoder {
    public static final s8_2 a = new s8_2();
}

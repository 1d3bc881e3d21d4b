package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class q8_2 extends FieldlessEncoder {
    public static final q8_2 a = new q8_2();
}

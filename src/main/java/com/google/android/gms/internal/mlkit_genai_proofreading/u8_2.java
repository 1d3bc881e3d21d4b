package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class u8_2 extends FieldlessEncoder {
    public static final u8_2 a = new u8_2();
}

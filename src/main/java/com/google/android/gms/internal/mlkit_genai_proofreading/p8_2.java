package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class p8_2 extends FieldlessEncoder {
    public static final p8_2 a = new p8_2();
}

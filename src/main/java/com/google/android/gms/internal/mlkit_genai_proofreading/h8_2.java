package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class h8_2 extends FieldlessEncoder {
    public static final h8_2 a = new h8_2();
}

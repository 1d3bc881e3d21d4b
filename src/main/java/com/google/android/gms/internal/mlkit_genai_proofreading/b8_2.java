package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class b8_2 extends FieldlessEncoder {
    public static final b8_2 a = new b8_2();
}

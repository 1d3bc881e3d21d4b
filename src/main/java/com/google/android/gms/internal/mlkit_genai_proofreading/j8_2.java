package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class j8_2 extends FieldlessEncoder {
    public static final j8_2 a = new j8_2();
}

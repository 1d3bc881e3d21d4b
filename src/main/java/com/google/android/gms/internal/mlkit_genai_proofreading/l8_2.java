package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class l8_2 extends FieldlessEncoder {
    public static final l8_2 a = new l8_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class y8_2 extends FieldlessEncoder {
    public static final y8_2 a = new y8_2();
}

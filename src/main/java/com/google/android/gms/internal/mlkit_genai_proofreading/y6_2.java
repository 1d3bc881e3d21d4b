package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class y6_2 extends FieldlessEncoder {
    public static final y6_2 a = new y6_2();
}

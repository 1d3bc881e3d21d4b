package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class y7_2 extends FieldlessEncoder {
    public static final y7_2 a = new y7_2();
}

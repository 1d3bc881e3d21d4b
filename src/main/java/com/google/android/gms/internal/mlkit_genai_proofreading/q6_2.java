package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class q6_2 extends FieldlessEncoder {
    public static final q6_2 a = new q6_2();
}

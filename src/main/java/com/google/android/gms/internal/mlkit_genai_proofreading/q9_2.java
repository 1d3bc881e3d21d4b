package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class q9_2 extends FieldlessEncoder {
    public static final q9_2 a = new q9_2();
}

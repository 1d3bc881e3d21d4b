package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class q7_2 extends FieldlessEncoder {
    public static final q7_2 a = new q7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class u6_2 extends FieldlessEncoder {
    public static final u6_2 a = new u6_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class u7_2 extends FieldlessEncoder {
    public static final u7_2 a = new u7_2();
}

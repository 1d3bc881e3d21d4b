package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class u9_2 extends FieldlessEncoder {
    public static final u9_2 a = new u9_2();
}

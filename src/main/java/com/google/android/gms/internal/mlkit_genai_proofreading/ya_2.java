package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ya_2 extends FieldlessEncoder {
    public static final ya_2 a = new ya_2();
}

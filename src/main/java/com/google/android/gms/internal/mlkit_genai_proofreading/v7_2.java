package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class v7_2 extends FieldlessEncoder {
    public static final v7_2 a = new v7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class o9_2 extends FieldlessEncoder {
    public static final o9_2 a = new o9_2();
}

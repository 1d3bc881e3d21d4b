package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class o7_2 extends FieldlessEncoder {
    public static final o7_2 a = new o7_2();
}

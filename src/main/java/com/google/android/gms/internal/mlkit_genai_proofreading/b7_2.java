package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class b7_2 extends FieldlessEncoder {
    public static final b7_2 a = new b7_2();
}

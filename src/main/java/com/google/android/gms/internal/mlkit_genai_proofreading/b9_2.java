package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class b9_2 extends FieldlessEncoder {
    public static final b9_2 a = new b9_2();
}

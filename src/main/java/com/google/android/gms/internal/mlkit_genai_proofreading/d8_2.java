package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class d8_2 extends FieldlessEncoder {
    public static final d8_2 a = new d8_2();
}

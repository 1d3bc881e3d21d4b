package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class v8_2 extends FieldlessEncoder {
    public static final v8_2 a = new v8_2();
}

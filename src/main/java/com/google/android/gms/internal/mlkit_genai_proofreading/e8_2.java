package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class e8_2 extends FieldlessEncoder {
    public static final e8_2 a = new e8_2();
}

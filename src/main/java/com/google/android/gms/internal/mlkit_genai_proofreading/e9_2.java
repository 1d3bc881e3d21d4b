package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class e9_2 extends FieldlessEncoder {
    public static final e9_2 a = new e9_2();
}

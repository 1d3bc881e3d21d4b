package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class s7_2 extends FieldlessEncoder {
    public static final s7_2 a = new s7_2();
}

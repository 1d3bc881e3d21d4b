package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class p7_2 extends FieldlessEncoder {
    public static final p7_2 a = new p7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class p6_2 extends FieldlessEncoder {
    public static final p6_2 a = new p6_2();
}

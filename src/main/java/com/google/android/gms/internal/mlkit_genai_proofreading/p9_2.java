package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class p9_2 extends FieldlessEncoder {
    public static final p9_2 a = new p9_2();
}

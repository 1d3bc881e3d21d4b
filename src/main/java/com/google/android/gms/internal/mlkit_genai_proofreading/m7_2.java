package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class m7_2 extends FieldlessEncoder {
    public static final m7_2 a = new m7_2();
}

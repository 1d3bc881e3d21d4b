package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class m8_2 extends FieldlessEncoder {
    public static final m8_2 a = new m8_2();
}

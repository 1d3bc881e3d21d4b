package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class m9_2 extends FieldlessEncoder {
    public static final m9_2 a = new m9_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ka_2 extends FieldlessEncoder {
    public static final ka_2 a = new ka_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class t8_2 extends FieldlessEncoder {
    public static final t8_2 a = new t8_2();
}

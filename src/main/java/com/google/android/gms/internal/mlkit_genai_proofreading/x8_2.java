package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class x8_2 extends FieldlessEncoder {
    public static final x8_2 a = new x8_2();
}

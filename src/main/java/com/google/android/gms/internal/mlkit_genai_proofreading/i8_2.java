package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class i8_2 extends FieldlessEncoder {
    public static final i8_2 a = new i8_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class w8_2 extends FieldlessEncoder {
    public static final w8_2 a = new w8_2();
}

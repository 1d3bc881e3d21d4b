package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class g8_2 extends FieldlessEncoder {
    public static final g8_2 a = new g8_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class bb_2 extends FieldlessEncoder {
    public static final bb_2 a = new bb_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class i7_2 extends FieldlessEncoder {
    public static final i7_2 a = new i7_2();
}

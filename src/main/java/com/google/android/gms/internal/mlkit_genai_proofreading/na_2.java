package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class na_2 extends FieldlessEncoder {
    public static final na_2 a = new na_2();
}

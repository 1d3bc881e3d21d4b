package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class gb_2 extends FieldlessEncoder {
    public static final gb_2 a = new gb_2();
}

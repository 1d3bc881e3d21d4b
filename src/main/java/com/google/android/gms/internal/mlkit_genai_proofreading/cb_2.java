package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class cb_2 extends FieldlessEncoder {
    public static final cb_2 a = new cb_2();
}

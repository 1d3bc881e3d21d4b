package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class o8 extends FieldlessEncoder {
    public static final o8 a = new o8();
}

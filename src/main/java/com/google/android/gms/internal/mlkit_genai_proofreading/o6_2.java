package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class o6_2 extends FieldlessEncoder {
    public static final o6_2 a = new o6_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class v6_2 extends FieldlessEncoder {
    public static final v6_2 a = new v6_2();
}

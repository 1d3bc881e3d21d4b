package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class y9_2 extends FieldlessEncoder {
    public static final y9_2 a = new y9_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class h7 extends FieldlessEncoder {
    public static final h7 a = new h7();
}

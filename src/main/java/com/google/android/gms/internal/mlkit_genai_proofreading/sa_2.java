package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class sa_2 extends FieldlessEncoder {
    public static final sa_2 a = new sa_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ca_2 extends FieldlessEncoder {
    public static final ca_2 a = new ca_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class s6_2 extends FieldlessEncoder {
    public static final s6_2 a = new s6_2();
}

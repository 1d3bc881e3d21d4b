package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class t6_2 extends FieldlessEncoder {
    public static final t6_2 a = new t6_2();
}

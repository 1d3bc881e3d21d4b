package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class t7_2 extends FieldlessEncoder {
    public static final t7_2 a = new t7_2();
}

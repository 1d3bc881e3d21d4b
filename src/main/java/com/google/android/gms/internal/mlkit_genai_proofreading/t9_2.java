package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class t9_2 extends FieldlessEncoder {
    public static final t9_2 a = new t9_2();
}

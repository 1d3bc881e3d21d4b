package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class r7_2 extends FieldlessEncoder {
    public static final r7_2 a = new r7_2();
}

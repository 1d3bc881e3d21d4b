package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class r6_2 extends FieldlessEncoder {
    public static final r6_2 a = new r6_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class r8_2 extends FieldlessEncoder {
    public static final r8_2 a = new r8_2();
}

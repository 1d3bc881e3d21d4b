package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class r9_2 extends FieldlessEncoder {
    public static final r9_2 a = new r9_2();
}

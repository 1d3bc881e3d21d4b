package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class d7_2 extends FieldlessEncoder {
    public static final d7_2 a = new d7_2();
}

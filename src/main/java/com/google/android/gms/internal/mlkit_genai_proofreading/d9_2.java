package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class d9_2 extends FieldlessEncoder {
    public static final d9_2 a = new d9_2();
}

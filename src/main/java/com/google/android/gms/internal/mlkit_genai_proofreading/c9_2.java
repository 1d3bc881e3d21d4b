package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class c9_2 extends FieldlessEncoder {
    public static final c9_2 a = new c9_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class c8 extends FieldlessEncoder {
    public static final c8 a = new c8();
}

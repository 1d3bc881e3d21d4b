package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class v9_2 extends FieldlessEncoder {
    public static final v9_2 a = new v9_2();
}

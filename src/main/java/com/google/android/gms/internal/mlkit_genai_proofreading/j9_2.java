package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class j9_2 extends FieldlessEncoder {
    public static final j9_2 a = new j9_2();
}

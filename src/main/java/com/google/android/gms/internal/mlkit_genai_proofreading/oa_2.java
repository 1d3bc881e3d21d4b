package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class oa_2 extends FieldlessEncoder {
    public static final oa_2 a = new oa_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class l7_2 extends FieldlessEncoder {
    public static final l7_2 a = new l7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class j7_2 extends FieldlessEncoder {
    public static final j7_2 a = new j7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ta_2 extends FieldlessEncoder {
    public static final ta_2 a = new ta_2();
}

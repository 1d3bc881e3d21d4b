package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class l9_2 extends FieldlessEncoder {
    public static final l9_2 a = new l9_2();
}

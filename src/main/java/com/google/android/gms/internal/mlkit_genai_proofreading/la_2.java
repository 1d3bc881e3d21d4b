package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class la_2 extends FieldlessEncoder {
    public static final la_2 a = new la_2();
}

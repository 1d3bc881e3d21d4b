package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class w9 extends FieldlessEncoder {
    public static final w9 a = new w9();
}

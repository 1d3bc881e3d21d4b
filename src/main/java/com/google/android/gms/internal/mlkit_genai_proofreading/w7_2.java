package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class w7_2 extends FieldlessEncoder {
    public static final w7_2 a = new w7_2();
}

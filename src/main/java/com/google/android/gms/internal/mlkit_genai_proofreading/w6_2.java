package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class w6_2 extends FieldlessEncoder {
    public static final w6_2 a = new w6_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class k7_2 extends FieldlessEncoder {
    public static final k7_2 a = new k7_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class x7_2 extends FieldlessEncoder {
    public static final x7_2 a = new x7_2();
}

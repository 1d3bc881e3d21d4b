package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class x6 extends FieldlessEncoder {
    public static final x6 a = new x6();
}

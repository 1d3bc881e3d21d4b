package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class x9 extends FieldlessEncoder {
    public static final x9 a = new x9();
}

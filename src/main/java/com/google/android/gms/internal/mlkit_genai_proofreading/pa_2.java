package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class pa_2 extends FieldlessEncoder {
    public static final pa_2 a = new pa_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ma_2 extends FieldlessEncoder {
    public static final ma_2 a = new ma_2();
}

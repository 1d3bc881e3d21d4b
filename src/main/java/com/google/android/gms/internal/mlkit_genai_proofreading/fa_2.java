package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class fa_2 extends FieldlessEncoder {
    public static final fa_2 a = new fa_2();
}

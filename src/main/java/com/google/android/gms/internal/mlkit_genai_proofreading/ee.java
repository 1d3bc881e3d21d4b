package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ee extends FieldlessEncoder {
    public static final ee a = new ee();
}

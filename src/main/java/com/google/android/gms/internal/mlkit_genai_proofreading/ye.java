package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ye extends FieldlessEncoder {
    public static final ye a = new ye();
}

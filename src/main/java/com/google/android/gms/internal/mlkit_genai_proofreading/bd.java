package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class bd extends FieldlessEncoder {
    public static final bd a = new bd();
}

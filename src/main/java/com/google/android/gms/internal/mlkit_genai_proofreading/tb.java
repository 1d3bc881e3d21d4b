package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class tb extends FieldlessEncoder {
    public static final tb a = new tb();
}

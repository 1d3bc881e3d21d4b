package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ge extends FieldlessEncoder {
    public static final ge a = new ge();
}

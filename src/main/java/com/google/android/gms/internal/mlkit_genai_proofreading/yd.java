package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class yd extends FieldlessEncoder {
    public static final yd a = new yd();
}

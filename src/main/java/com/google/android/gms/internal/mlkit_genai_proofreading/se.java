package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class se extends FieldlessEncoder {
    public static final se a = new se();
}

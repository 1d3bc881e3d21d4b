package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class td extends FieldlessEncoder {
    public static final td a = new td();
}

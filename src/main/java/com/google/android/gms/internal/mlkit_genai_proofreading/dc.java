package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class dc extends FieldlessEncoder {
    public static final dc a = new dc();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class id extends FieldlessEncoder {
    public static final id a = new id();
}

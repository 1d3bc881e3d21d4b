package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class sc extends FieldlessEncoder {
    public static final sc a = new sc();
}

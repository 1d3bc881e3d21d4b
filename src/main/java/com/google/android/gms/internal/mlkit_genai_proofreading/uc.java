package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class uc extends FieldlessEncoder {
    public static final uc a = new uc();
}

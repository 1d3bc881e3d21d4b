package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class rc extends FieldlessEncoder {
    public static final rc a = new rc();
}

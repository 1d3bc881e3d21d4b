package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class nc extends FieldlessEncoder {
    public static final nc a = new nc();
}

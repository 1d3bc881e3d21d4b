package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ld extends FieldlessEncoder {
    public static final ld a = new ld();
}

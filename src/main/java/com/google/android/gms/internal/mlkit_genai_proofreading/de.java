package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class de extends FieldlessEncoder {
    public static final de a = new de();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class md extends FieldlessEncoder {
    public static final md a = new md();
}

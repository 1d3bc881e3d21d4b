package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class wb extends FieldlessEncoder {
    public static final wb a = new wb();
}

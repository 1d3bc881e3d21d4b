package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class fd extends FieldlessEncoder {
    public static final fd a = new fd();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class gc extends FieldlessEncoder {
    public static final gc a = new gc();
}

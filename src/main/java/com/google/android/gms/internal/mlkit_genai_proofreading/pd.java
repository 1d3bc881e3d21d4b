package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class pd extends FieldlessEncoder {
    public static final pd a = new pd();
}

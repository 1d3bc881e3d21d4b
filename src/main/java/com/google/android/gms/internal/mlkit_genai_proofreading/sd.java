package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class sd extends FieldlessEncoder {
    public static final sd a = new sd();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ob extends FieldlessEncoder {
    public static final ob a = new ob();
}

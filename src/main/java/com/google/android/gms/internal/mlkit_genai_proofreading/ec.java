package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ec extends FieldlessEncoder {
    public static final ec a = new ec();
}

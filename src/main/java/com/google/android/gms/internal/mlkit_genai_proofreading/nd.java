package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class nd extends FieldlessEncoder {
    public static final nd a = new nd();
}

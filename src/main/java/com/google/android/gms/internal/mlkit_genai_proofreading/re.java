package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class re extends FieldlessEncoder {
    public static final re a = new re();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ib extends FieldlessEncoder {
    public static final ib a = new ib();
}

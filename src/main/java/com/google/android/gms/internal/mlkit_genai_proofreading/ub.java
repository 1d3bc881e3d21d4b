package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ub extends FieldlessEncoder {
    public static final ub a = new ub();
}

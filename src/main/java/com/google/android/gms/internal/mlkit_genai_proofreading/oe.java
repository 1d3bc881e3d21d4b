package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class oe extends FieldlessEncoder {
    public static final oe a = new oe();
}

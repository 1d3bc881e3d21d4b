package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class oc extends FieldlessEncoder {
    public static final oc a = new oc();
}

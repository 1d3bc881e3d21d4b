package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class xe extends FieldlessEncoder {
    public static final xe a = new xe();
}

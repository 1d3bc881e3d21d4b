package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class h9 extends FieldlessEncoder {
    public static final h9 a = new h9();
}

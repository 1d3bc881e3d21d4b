package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class xa_2 extends FieldlessEncoder {
    public static final xa_2 a = new xa_2();
}

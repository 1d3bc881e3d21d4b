package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class i9_2 extends FieldlessEncoder {
    public static final i9_2 a = new i9_2();
}

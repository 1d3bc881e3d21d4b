package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ba_2 extends FieldlessEncoder {
    public static final ba_2 a = new ba_2();
}

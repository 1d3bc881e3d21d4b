package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ra_2 extends FieldlessEncoder {
    public static final ra_2 a = new ra_2();
}

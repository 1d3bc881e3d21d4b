package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ga_2 extends FieldlessEncoder {
    public static final ga_2 a = new ga_2();
}

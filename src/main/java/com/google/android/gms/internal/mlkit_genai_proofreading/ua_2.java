package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ua_2 extends FieldlessEncoder {
    public static final ua_2 a = new ua_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class eb_2 extends FieldlessEncoder {
    public static final eb_2 a = new eb_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class fb_2 extends FieldlessEncoder {
    public static final fb_2 a = new fb_2();
}

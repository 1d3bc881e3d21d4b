package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class wd extends FieldlessEncoder {
    public static final wd a = new wd();
}

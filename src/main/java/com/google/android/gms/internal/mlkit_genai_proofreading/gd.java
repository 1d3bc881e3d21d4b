package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class gd extends FieldlessEncoder {
    public static final gd a = new gd();
}

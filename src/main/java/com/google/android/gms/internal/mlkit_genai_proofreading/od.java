package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class od extends FieldlessEncoder {
    public static final od a = new od();
}

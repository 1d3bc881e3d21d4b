package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class sb extends FieldlessEncoder {
    public static final sb a = new sb();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ic extends FieldlessEncoder {
    public static final ic a = new ic();
}

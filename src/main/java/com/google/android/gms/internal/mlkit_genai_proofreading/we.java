package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class we extends FieldlessEncoder {
    public static final we a = new we();
}

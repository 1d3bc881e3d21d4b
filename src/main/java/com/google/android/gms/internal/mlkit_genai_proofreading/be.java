package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class be extends FieldlessEncoder {
    public static final be a = new be();
}

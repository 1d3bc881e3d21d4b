package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class lc extends FieldlessEncoder {
    public static final lc a = new lc();
}

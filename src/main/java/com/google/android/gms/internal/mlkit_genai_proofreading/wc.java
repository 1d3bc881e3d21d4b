package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class wc extends FieldlessEncoder {
    public static final wc a = new wc();
}

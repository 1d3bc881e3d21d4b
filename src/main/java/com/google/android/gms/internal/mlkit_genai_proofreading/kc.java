package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class kc extends FieldlessEncoder {
    public static final kc a = new kc();
}

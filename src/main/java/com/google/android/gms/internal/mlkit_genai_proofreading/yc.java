package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class yc extends FieldlessEncoder {
    public static final yc a = new yc();
}

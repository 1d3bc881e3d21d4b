package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class n7 extends FieldlessEncoder {
    public static final n7 a = new n7();
}

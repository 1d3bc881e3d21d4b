package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class n9_2 extends FieldlessEncoder {
    public static final n9_2 a = new n9_2();
}

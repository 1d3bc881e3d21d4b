package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class s9_2 extends FieldlessEncoder {
    public static final s9_2 a = new s9_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class e7 extends FieldlessEncoder {
    public static final e7 a = new e7();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ea_2 extends FieldlessEncoder {
    public static final ea_2 a = new ea_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class k9_2 extends FieldlessEncoder {
    public static final k9_2 a = new k9_2();
}

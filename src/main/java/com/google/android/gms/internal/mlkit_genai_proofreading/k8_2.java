package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class k8_2 extends FieldlessEncoder {
    public static final k8_2 a = new k8_2();
}

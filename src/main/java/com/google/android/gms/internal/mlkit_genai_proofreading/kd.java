package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class kd extends FieldlessEncoder {
    public static final kd a = new kd();
}

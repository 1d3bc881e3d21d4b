package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class cc extends FieldlessEncoder {
    public static final cc a = new cc();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class qd extends FieldlessEncoder {
    public static final qd a = new qd();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class qe extends FieldlessEncoder {
    public static final qe a = new qe();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ie extends FieldlessEncoder {
    public static final ie a = new ie();
}

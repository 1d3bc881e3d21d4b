package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class pc extends FieldlessEncoder {
    public static final pc a = new pc();
}

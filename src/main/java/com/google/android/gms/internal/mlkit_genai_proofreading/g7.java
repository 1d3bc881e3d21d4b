package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class g7 extends FieldlessEncoder {
    public static final g7 a = new g7();
}

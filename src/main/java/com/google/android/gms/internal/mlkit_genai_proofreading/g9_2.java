package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class g9_2 extends FieldlessEncoder {
    public static final g9_2 a = new g9_2();
}

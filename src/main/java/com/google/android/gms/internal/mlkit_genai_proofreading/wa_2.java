package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class wa_2 extends FieldlessEncoder {
    public static final wa_2 a = new wa_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class f9_2 extends FieldlessEncoder {
    public static final f9_2 a = new f9_2();
}

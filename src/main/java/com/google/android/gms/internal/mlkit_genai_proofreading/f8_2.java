package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class f8_2 extends FieldlessEncoder {
    public static final f8_2 a = new f8_2();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class f7_2 extends FieldlessEncoder {
    public static final f7_2 a = new f7_2();
}

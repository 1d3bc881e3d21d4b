package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class qa_2 extends FieldlessEncoder {
    public static final qa_2 a = new qa_2();
}

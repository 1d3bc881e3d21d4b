package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ja_2 extends FieldlessEncoder {
    public static final ja_2 a = new ja_2();
}

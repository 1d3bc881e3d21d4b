package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class va_2 extends FieldlessEncoder {
    public static final va_2 a = new va_2();
}

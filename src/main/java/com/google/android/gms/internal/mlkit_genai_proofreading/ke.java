package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ke extends FieldlessEncoder {
    public static final ke a = new ke();
}

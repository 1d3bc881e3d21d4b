package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ne extends FieldlessEncoder {
    public static final ne a = new ne();
}

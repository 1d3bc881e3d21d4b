package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class je extends FieldlessEncoder {
    public static final je a = new je();
}

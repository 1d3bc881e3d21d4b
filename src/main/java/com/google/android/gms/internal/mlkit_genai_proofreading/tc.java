package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class tc extends FieldlessEncoder {
    public static final tc a = new tc();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class dd extends FieldlessEncoder {
    public static final dd a = new dd();
}

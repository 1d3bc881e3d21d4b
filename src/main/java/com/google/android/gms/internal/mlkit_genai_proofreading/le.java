package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class le extends FieldlessEncoder {
    public static final le a = new le();
}

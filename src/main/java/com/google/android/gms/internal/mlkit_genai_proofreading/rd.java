package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class rd extends FieldlessEncoder {
    public static final rd a = new rd();
}

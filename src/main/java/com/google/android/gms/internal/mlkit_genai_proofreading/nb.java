package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class nb extends FieldlessEncoder {
    public static final nb a = new nb();
}

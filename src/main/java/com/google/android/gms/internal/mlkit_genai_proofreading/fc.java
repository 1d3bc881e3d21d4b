package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class fc extends FieldlessEncoder {
    public static final fc a = new fc();
}

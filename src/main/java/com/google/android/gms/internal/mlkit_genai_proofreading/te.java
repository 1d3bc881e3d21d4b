package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class te extends FieldlessEncoder {
    public static final te a = new te();
}

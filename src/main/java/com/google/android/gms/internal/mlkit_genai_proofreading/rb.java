package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class rb extends FieldlessEncoder {
    public static final rb a = new rb();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ue extends FieldlessEncoder {
    public static final ue a = new ue();
}

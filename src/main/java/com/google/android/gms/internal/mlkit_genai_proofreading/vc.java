package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class vc extends FieldlessEncoder {
    public static final vc a = new vc();
}

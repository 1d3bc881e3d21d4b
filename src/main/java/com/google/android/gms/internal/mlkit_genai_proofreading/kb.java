package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class kb extends FieldlessEncoder {
    public static final kb a = new kb();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ce extends FieldlessEncoder {
    public static final ce a = new ce();
}

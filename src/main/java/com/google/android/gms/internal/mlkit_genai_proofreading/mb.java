package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class mb extends FieldlessEncoder {
    public static final mb a = new mb();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class yb extends FieldlessEncoder {
    public static final yb a = new yb();
}

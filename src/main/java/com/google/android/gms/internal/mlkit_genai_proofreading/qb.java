package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class qb extends FieldlessEncoder {
    public static final qb a = new qb();
}

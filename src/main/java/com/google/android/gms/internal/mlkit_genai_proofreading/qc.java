package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class qc extends FieldlessEncoder {
    public static final qc a = new qc();
}

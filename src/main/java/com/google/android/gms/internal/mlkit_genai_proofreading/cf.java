package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class cf extends FieldlessEncoder {
    public static final cf a = new cf();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class ud extends FieldlessEncoder {
    public static final ud a = new ud();
}

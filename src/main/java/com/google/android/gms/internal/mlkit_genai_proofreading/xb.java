package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class xb extends FieldlessEncoder {
    public static final xb a = new xb();
}

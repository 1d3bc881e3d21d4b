package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class xc extends FieldlessEncoder {
    public static final xc a = new xc();
}

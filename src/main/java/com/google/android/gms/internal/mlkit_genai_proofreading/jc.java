package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class jc extends FieldlessEncoder {
    public static final jc a = new jc();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class jd extends FieldlessEncoder {
    public static final jd a = new jd();
}

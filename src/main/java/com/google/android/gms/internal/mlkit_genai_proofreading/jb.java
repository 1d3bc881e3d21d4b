package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class jb extends FieldlessEncoder {
    public static final jb a = new jb();
}

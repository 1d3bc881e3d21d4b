package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class lb extends FieldlessEncoder {
    public static final lb a = new lb();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class xd extends FieldlessEncoder {
    public static final xd a = new xd();
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class pb extends FieldlessEncoder {
    public static final pb a = new pb();
}

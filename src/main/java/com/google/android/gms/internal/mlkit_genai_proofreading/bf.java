package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class bf extends FieldlessEncoder {
    public static final bf a = new bf();
}

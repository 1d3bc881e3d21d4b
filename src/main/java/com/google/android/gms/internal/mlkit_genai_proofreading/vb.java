package com.google.android.gms.internal.mlkit_genai_proofreading;

public final class vb extends FieldlessEncoder {
    public static final vb a = new vb();
}

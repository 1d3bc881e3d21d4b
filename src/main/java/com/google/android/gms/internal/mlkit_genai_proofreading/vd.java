package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Encoders of the two field-less messages registered through fields b and c. */
public final class vd extends FieldlessEncoder {
    public static final vd b = new vd();
    public static final vd c = new vd();
}

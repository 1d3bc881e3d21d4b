package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The event logged when a proofreader is closed; a holds its options. */
public final class sk {
    public final qk a;

    public sk(rk builder) {
        this.a = builder.a;
    }
}

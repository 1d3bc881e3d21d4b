package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The event logged when a proofreader is created; a holds its options. */
public final class tk {
    public final qk a;

    public tk(rk builder) {
        this.a = builder.a;
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The single registry of message schemas; loading it prepares the message support here. */
public final class j0_2 {
    public static final j0_2 c = new j0_2();

    private j0_2() {
    }
}

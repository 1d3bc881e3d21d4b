package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Versions of the AICore interface; o is the one this client speaks. */
public abstract class x3_2 {
    public static final int o = 1;
}

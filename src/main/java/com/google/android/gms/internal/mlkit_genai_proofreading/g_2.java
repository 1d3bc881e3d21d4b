package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Holds the logger factory shared by every client; it is made once under this class's lock. */
public final class g_2 {
    public static f_2 a;
}

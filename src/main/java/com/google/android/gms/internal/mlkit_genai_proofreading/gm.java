package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The options a logger is made with: whether events go to the log transport, and their type. */
public final class gm {
    public boolean a = true;
    public int b = 1;
}

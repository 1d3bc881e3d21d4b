package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Builds a create or close event from the options a. */
public final class rk {
    public qk a;
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Gives the failure to report when the AICore service went away. */
public interface j2 {
    d1_2 a();
}

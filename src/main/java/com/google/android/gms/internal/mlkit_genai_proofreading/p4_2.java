package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A future that reports its failure without get: b gives the cause, or null.
 */
public interface p4_2 {
    Throwable b();
}

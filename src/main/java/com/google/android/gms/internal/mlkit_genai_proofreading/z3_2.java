package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Told the outcome of a future: c its failure, e its value. */
public interface z3_2 {
    void c(Throwable failure);

    void e(Object value);
}

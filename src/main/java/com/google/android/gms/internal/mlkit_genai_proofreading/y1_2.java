package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The answer of the AICore service to a feature binding. */
public final class y1_2 {
}

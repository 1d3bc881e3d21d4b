package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A future that a chain of steps completes.
 */
public abstract class h3_2 extends FutureState {
}

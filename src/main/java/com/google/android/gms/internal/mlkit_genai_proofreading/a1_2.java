/*
 * An empty interface extending AutoCloseable; implementers need only supply close().
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public interface a1_2 extends AutoCloseable {
}

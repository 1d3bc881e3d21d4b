package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Marks a field of an encoded message; r4_2 carries its tag number.
 */
public @interface u4_2 {
}

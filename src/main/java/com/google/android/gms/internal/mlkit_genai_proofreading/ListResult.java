package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Marks a field of an encoded record; FieldTag carries its tag number.
 */
public @interface ListResult {
}

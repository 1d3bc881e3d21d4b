/*
 * Declares an abstract class with no members of its own.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class EmptyBase {
}

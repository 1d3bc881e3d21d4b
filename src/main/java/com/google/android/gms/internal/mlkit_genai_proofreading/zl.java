/*
 * Abstract base declaring two methods, a and b, each taking one boolean, for subclasses to
 * implement.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class zl {
    public abstract void a(boolean flag);

    public abstract void b(boolean flag);
}

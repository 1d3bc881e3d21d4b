/*
 * Rejects null by throwing NullPointerException with a message about non-@Nullable @Provides
 * methods; a non-null argument returns silently.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class zf {
    public static void a(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Closes a resource after a failure; a failure of the close is added to the first one. */
public abstract class l6_2 {
    public static void a(AutoCloseable resource, Throwable failure) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            if (failure != null && failure != closeFailure) {
                failure.addSuppressed(closeFailure);
            }
        }
    }
}

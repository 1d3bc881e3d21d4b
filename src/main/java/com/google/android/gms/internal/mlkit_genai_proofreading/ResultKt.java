/*
 * Represents failures as u6.h_2 values holding a throwable. createFailure wraps one, and
 * throwOnFailure rethrows the held throwable h for such a value; for any other value it returns
 * normally.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

public abstract class ResultKt {
    public static final u6.h_2 createFailure(Throwable th) {
        j7.i_2.e(th, "exception");
        return new u6.h_2(th);
    }

    public static final void throwOnFailure(Object obj) {
        if (obj instanceof u6.h_2) {
            throw ResultKt.<RuntimeException>sneakyThrow(((u6.h_2) obj).h);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

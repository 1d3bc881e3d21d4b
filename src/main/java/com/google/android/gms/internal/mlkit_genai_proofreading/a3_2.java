package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * A boolean result with an optional cause; shared true/false instances exist unless {@code m3_2.m} is set.
 */
public final class a3_2 {
    public static a3_2 d;
    public static a3_2 c;
    public final boolean a;
    public final Throwable b;

    static {
        // With m3_2.m set, both shared instances stay null, and callers must construct their own.
        if (m3_2.m) {
            d = null;
            c = null;
        } else {
            d = new a3_2(null, false);
            c = new a3_2(null, true);
        }
    }

    /**
     * The cause comes first in the argument list and the boolean second.
     */
    public a3_2(Throwable throwable, boolean value) {
        this.a = value;
        this.b = throwable;
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The user properties of a rewrite request; a is the shared one for an adult user. */
public final class h1_2 {
    public static final h1_2 a = new h1_2(false);
    public final boolean b;

    public h1_2(boolean isMinorUser) {
        this.b = isMinorUser;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof h1_2 && ((h1_2) other).b == b;
    }

    @Override
    public int hashCode() {
        return b ? 1231 : 1237;
    }
}

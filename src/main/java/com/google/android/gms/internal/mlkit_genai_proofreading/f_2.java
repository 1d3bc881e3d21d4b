package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Makes loggers: G0 gives a new b_2 for its options. */
public final class f_2 {
    public final int a;

    public f_2(int kind) {
        this.a = kind;
    }

    public Object G0(Object options) {
        return new b_2((gm) options);
    }
}

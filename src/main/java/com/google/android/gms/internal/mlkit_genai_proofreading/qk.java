package com.google.android.gms.internal.mlkit_genai_proofreading;

/** The options of a proofreader as logged: its input type a and its language b. */
public final class qk {
    public final pk a;
    public final fh b;

    public qk(c config) {
        this.a = (pk) config.a;
        this.b = (fh) config.b;
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * Two slots a and b that a request or a logged event fills: the request holds its options and
 * its logger, an event holds its payload and, once built, its parameters.
 */
public final class c {
    public Object a;
    public Object b;

    public c() {
    }

    public c(Object payload) {
        this.a = payload;
    }
}

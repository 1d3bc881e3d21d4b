package com.google.android.gms.internal.mlkit_genai_proofreading;

/** Follows the binder future of a connection. */
public final class y3_2 extends h3_2 {
    public final l4_2 a;

    public y3_2(l4_2 handle) {
        this.a = handle;
        setFuture(handle);
    }

    @Override
    protected void afterCancel(boolean mayInterruptIfRunning) {
        a.cancel(mayInterruptIfRunning);
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * Follows the future p: its value passes on; a failure of type q goes to r, whose answer (or
 * whose own failure) becomes the outcome. Runs as a listener of p.
 */
public final class z2_2 extends h3_2 implements Runnable {
    public s3_2 p;
    public Class q;
    public Function r;

    @Override
    public void run() {
        s3_2 input = p;
        if (input == null || isDone()) {
            return;
        }
        if (input.isCancelled()) {
            cancel(false);
            return;
        }
        Throwable failure;
        try {
            set(g6_2.e(input));
            return;
        } catch (ExecutionException e) {
            failure = e.getCause();
        } catch (Throwable t) {
            failure = t;
        }
        if (failure == null || !q.isInstance(failure)) {
            setException(failure);
            return;
        }
        try {
            set(r.apply(failure));
        } catch (Throwable t) {
            setException(t);
        }
    }

    @Override
    protected void afterCancel(boolean mayInterruptIfRunning) {
        if (p != null) {
            p.cancel(mayInterruptIfRunning);
        }
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Executor;

/**
 * One listener of a future, in a stack of them. EMPTY ends the stack once the future is done.
 */
public final class Listener {
    public static final Listener EMPTY = new Listener(null, null);
    public final Runnable task;
    public final Executor executor;
    public Listener next;

    public Listener(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}

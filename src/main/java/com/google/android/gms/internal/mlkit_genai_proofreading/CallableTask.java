package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/** A future of a callable's result, computed when it runs. */
public final class CallableTask extends h3_2 implements RunnableFuture {
    private final Callable callable;
    private volatile Thread runner;

    public CallableTask(Callable callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        if (isDone()) {
            return;
        }
        runner = Thread.currentThread();
        try {
            set(callable.call());
        } catch (Throwable t) {
            setException(t);
        } finally {
            runner = null;
        }
    }

    @Override
    protected void afterCancel(boolean mayInterruptIfRunning) {
        Thread thread = runner;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
    }
}

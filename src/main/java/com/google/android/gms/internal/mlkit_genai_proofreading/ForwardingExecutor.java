package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that hands everything to its delegate; close shuts it down and waits.
 */
public abstract class ForwardingExecutor extends AbstractExecutorService implements AutoCloseable {
    private final ExecutorService executorDelegate;

    protected ForwardingExecutor(ExecutorService delegate) {
        this.executorDelegate = delegate;
    }

    @Override
    public abstract void close();

    @Override
    public final void execute(Runnable task) {
        executorDelegate.execute(task);
    }

    @Override
    public final void shutdown() {
        executorDelegate.shutdown();
    }

    @Override
    public final List<Runnable> shutdownNow() {
        return executorDelegate.shutdownNow();
    }

    @Override
    public final boolean isShutdown() {
        return executorDelegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return executorDelegate.isTerminated();
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executorDelegate.awaitTermination(timeout, unit);
    }
}

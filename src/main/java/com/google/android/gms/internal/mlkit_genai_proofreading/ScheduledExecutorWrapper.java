/*
 * Wraps a ScheduledExecutorService so that each of the four schedule methods first wraps the task
 * in a local object and returns a WrappedScheduledFuture that pairs the wrapper with the
 * delegate's own future. One-shot runnables are first adapted to callables and, like callables, go
 * into CallableTask. Periodic runnables go into DateTimePicker. close shuts the executor down and
 * blocks until it has terminated.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledExecutorWrapper extends ForwardingExecutor implements ScheduledExecutorService {
    public final ScheduledExecutorService delegate;

    public ScheduledExecutorWrapper(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
        this.delegate = scheduledExecutorService;
    }

    @Override
    public final void close() {
        boolean terminated = false;
        // An executor that has already terminated returns here, so a second close does nothing
        // more.
        if ((Object) this == ForkJoinPool.commonPool() || isTerminated()) {
            return;
        }
        shutdown();
        boolean interrupted = false;
        // Waits in one-day slices until termination. The first interrupt escalates to shutdownNow;
        // later interrupts are only recorded, and the wait goes on either way.
        do {
            try {
                terminated = awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException unused) {
                if (!interrupted) {
                    shutdownNow();
                }
                interrupted = true;
            }
        } while (!terminated);
        // Restores the interrupt status that the loop caught, so callers still see it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture schedule(Runnable runnable, long j, TimeUnit timeUnit) {
        // Executors.callable adapts the runnable to a callable whose result is null.
        CallableTask task = new CallableTask(Executors.callable(runnable, null));
        return new WrappedScheduledFuture(task, this.delegate.schedule(task, j, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long j, long j2, TimeUnit timeUnit) {
        DateTimePicker task = new DateTimePicker(runnable);
        return new WrappedScheduledFuture(task, this.delegate.scheduleAtFixedRate(task, j, j2, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long j, long j2, TimeUnit timeUnit) {
        // Fixed-delay runs use the same DateTimePicker wrapping as fixed-rate runs.
        DateTimePicker task = new DateTimePicker(runnable);
        return new WrappedScheduledFuture(task, this.delegate.scheduleWithFixedDelay(task, j, j2, timeUnit));
    }

    @Override // java.util.concurrent.ScheduledExecutorService
    public final ScheduledFuture schedule(Callable callable, long j, TimeUnit timeUnit) {
        CallableTask task = new CallableTask(callable);
        return new WrappedScheduledFuture(task, this.delegate.schedule(task, j, timeUnit));
    }
}

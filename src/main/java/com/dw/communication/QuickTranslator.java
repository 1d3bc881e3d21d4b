package com.dw.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the call's quick caption translations one at a time on its own worker thread. Only the
 * latest job matters: {@link #submit} cancels the job still queued or running before it, and
 * {@link #cancel} drops the current one (CallService.cancelAll). When the call closes, stopped is
 * set and the executor shut down, after which submit does nothing.
 */
public final class QuickTranslator {
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future<?> current;

    public synchronized void submit(Runnable job) {
        if (stopped.get() || executor.isShutdown()) {
            return;
        }
        cancel();
        current = executor.submit(job);
    }

    public synchronized void cancel() {
        Future<?> job = current;
        current = null;
        if (job != null) {
            job.cancel(true);
        }
    }
}

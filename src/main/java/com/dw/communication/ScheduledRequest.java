/*
 * Lets a request finish exactly once. The first complete call wins the cancel flag, stops the
 * cleanup, timeout and pending task, then passes the result to the callback; later calls do
 * nothing.
 */
package com.dw.communication;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ScheduledRequest {
    public final AtomicBoolean cancel = new AtomicBoolean();
    public final UpdateChecker cleanup;
    public final PostResultConsumer callback;
    public volatile Future<?> pending;
    public volatile ScheduledFuture<?> timeout;

    public final void complete(TextHolder result) {
        // The compare-and-set lets only one caller pass, so a race between timeout and result
        // delivers one outcome.
        if (cancel.compareAndSet(false, true)) {
            cancelPending();
            callback.accept(result);
        }
    }

    public final void cancelPending() {
        cleanup.cancel();
        if (timeout != null) {
            timeout.cancel(false);
        }
        if (pending != null) {
            // Cancels with interrupt, unlike the timeout, which is cancelled without one.
            pending.cancel(true);
        }
    }
}

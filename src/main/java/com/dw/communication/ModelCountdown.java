package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Joins several model preparations into one answer: each result that is not ready clears
 * allReady, and the last of the remaining results passes allReady on to target, so target hears
 * true only when every model is ready.
 */
public final class ModelCountdown implements BooleanCallback {
    public final AtomicBoolean allReady;
    public final AtomicInteger remaining;
    public final BooleanCallback target;

    // The callers pass a kind; every kind counts down the same way.
    public ModelCountdown(AtomicBoolean allReady, AtomicInteger remaining, BooleanCallback target, int kind) {
        this.allReady = allReady;
        this.remaining = remaining;
        this.target = target;
    }

    @Override
    public final void onResult(boolean ready) {
        if (!ready) {
            allReady.set(false);
        }
        if (remaining.decrementAndGet() == 0) {
            target.onResult(allReady.get());
        }
    }
}

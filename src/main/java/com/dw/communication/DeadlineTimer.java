/*
 * Sets a deadline 4.5 seconds after construction, on the monotonic nanoTime clock in milliseconds.
 * remainingMs counts down and stops at zero instead of going negative.
 */
package com.dw.communication;

public final class DeadlineTimer {
    public final long deadlineMs;

    public DeadlineTimer() {
        long now = System.nanoTime() / 1_000_000L;
        deadlineMs = now > Long.MAX_VALUE - 4_500L ? Long.MAX_VALUE : now + 4_500L;
    }

    public final long remainingMs() {
        long now = System.nanoTime() / 1_000_000L;
        return Math.max(0, deadlineMs - now);
    }
}

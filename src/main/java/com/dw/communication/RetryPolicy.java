/*
 * Holds network, charging, persistence, timeout and tag settings, and computes a doubling retry
 * delay.
 */
package com.dw.communication;

public final class RetryPolicy {
    public final boolean allowWifi;
    public final boolean allowCellular;
    public final boolean requireCharging;
    public final boolean persistent;
    public final long timeoutMillis;
    public final String tag;

    public RetryPolicy(boolean allowWifi, boolean allowCellular, boolean requireCharging, boolean persistent, long timeoutMillis, String tag) {
        this.allowWifi = allowWifi;
        this.allowCellular = allowCellular;
        this.requireCharging = requireCharging;
        this.persistent = persistent;
        this.timeoutMillis = timeoutMillis;
        this.tag = tag;
    }

    /**
     * Clamps the attempt to 0–6, raises the start delay to at least 80 ms, doubles it per attempt
     * and caps the result at 5000 ms. For example, 100 ms at attempt 3 gives 800. At 2000 ms and
     * attempt 2, the first step gives 4000, and the second step returns 5000 because the delay is
     * above 2500.
     */
    public static long computeBackoff(long initialDelay, int attemptNumber) {
        int safeAttempt = Math.max(0, Math.min(attemptNumber, 6));
        long delay = Math.max(80L, initialDelay);
        int step = 0;
        while (step < safeAttempt) {
            if (delay > 2500L) return 5000L;
            delay *= 2L;
            ++step;
        }
        return Math.min(5000L, delay);
    }
}

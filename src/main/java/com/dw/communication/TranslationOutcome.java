package com.dw.communication;

/**
 * What one on-device translation run produced: the text, whether the hardware-accelerated path
 * ran it or it was retried on the CPU, the route stage that produced it (for the logs) and whether
 * it came from the cache.
 */
public final class TranslationOutcome {
    public final String text;
    public final boolean accelerated;
    public final boolean cpuRetry;
    public final String stage;
    public final boolean fromCache;

    public TranslationOutcome(String text, boolean accelerated, boolean cpuRetry, String stage, boolean fromCache) {
        this.text = text;
        this.accelerated = accelerated;
        this.cpuRetry = cpuRetry;
        this.stage = stage;
        this.fromCache = fromCache;
    }
}

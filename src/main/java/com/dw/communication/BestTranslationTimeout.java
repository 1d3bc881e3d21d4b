/*
 * Delivers the fallback answer for a best-quality translation attempt, either because it timed out
 * or because the engine is still warming up. Whichever caller sets the shared started flag first
 * proceeds. This run then marks finished and frees the best slot for this attempt number. It
 * queues a repair only on timeout, logs the fallback, and posts the message to the callback
 * through the main handler. Finally it hands an offline-router task to the basic executor.
 */
package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BestTranslationTimeout implements Runnable {
    public final TranslationEngine owner;
    public final AtomicBoolean started;
    public final AtomicBoolean finished;
    public final int attempt;
    public final boolean timedOut;
    public final String sourceText;
    public final String targetLang;
    public final long startTime;
    public final FallbackCallback callback;

    public BestTranslationTimeout(TranslationEngine owner, AtomicBoolean started, AtomicBoolean finished, int attempt, boolean timedOut, String sourceText, String targetLang, long startTime, FallbackCallback callback) {
        this.owner = owner;
        this.started = started;
        this.finished = finished;
        this.attempt = attempt;
        this.timedOut = timedOut;
        this.sourceText = sourceText;
        this.targetLang = targetLang;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Returns with no side effects when started is already true, so this run delivers nothing
        // twice through the same flag.
        if (!started.compareAndSet(false, true)) return;
        finished.set(true);
        TranslationEngine.releaseBestIfMatch(owner.bestSlot, owner.bestCounter, attempt);
        String message = timedOut ? "Best translation timed out." : "Best translation is still warming up.";
        if (timedOut) owner.queueRepair(owner.premiumStore.createRetryKey("best", sourceText, targetLang, message), "best", sourceText, targetLang, message);
        // Elapsed time is measured from startTime. A warm-up fallback is logged with cold_start
        // instead of a built notice.
        owner.usageLogger.logTranslation(System.currentTimeMillis() - startTime, "best", sourceText, targetLang, "fallback", timedOut ? TranslationEngine.buildNotice(message) : "cold_start");
        owner.mainHandler.post(new AcceptRunnable(callback, message, 0));
        try {
            owner.basicExecutor.execute(new ServiceTaskRunnable(owner.offlineRouter, 27));
        } catch (RuntimeException ignored) {
            // The executor may reject the task; the fallback has already been delivered.
        }
    }
}

/*
 * Timeout path for an on-device premium translation. If it wins the claimed flag, it cancels the
 * engine's running conversation and releases the premium slot for its request code. It then queues
 * the stored fallback for repair, logs the attempt as a fallback, and posts the callback on the
 * main handler.
 */
package com.dw.communication;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PremiumTimeoutTask implements Runnable {
    public final TranslationEngine translator;
    public final AtomicBoolean claimed;
    public final AtomicBoolean done;
    public final int requestCode;
    public final String requestId;
    public final String targetLanguage;
    public final long startedAt;
    public final FallbackCallback callback;

    public PremiumTimeoutTask(TranslationEngine translator, AtomicBoolean claimed, AtomicBoolean done, int requestCode, String requestId, String targetLanguage, long startedAt, FallbackCallback callback) {
        this.translator = translator;
        this.claimed = claimed;
        this.done = done;
        this.requestCode = requestCode;
        this.requestId = requestId;
        this.targetLanguage = targetLanguage;
        this.startedAt = startedAt;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TranslationEngine translator = this.translator;
        AtomicBoolean claimed = this.claimed;
        AtomicBoolean done = this.done;
        int requestCode = this.requestCode;
        String requestId = this.requestId;
        String targetLanguage = this.targetLanguage;
        long startedAt = this.startedAt;
        FallbackCallback callback = this.callback;
        // Only the first compareAndSet on the shared claimed flag succeeds; if the flag is already
        // set the timeout does nothing.
        if (!claimed.compareAndSet(false, true)) return;
        done.set(true);
        PremiumTranslator engine = translator.onDeviceEngine;
        // The cancelled flag is set before taking engine.lock. cancelProcess runs under the lock
        // and only when a conversation exists.
        engine.cancelled = true;
        synchronized (engine.lock) {
            if (engine.conversation != null) engine.conversation.cancelProcess();
        }
        TranslationEngine.releaseIfMatch(translator.premiumRunning, translator.premiumCounter, requestCode);
        translator.queueRepair(translator.premiumStore.fallbackFor("premium", requestId, targetLanguage, "Premium translation timed out."),
                "premium", requestId, targetLanguage, "Premium translation timed out.");
        // The logged duration is wall-clock milliseconds since startedAt.
        translator.usageLogger.logTranslation(System.currentTimeMillis() - startedAt, "premium", requestId, targetLanguage, "fallback",
                TranslationEngine.buildNotice("Premium translation timed out."));
        translator.mainHandler.post(new ServiceTaskRunnable(callback, 28));
    }
}

/*
 * Runs one premium translation attempt as a Runnable. The source is redacted, translated by the
 * on-device engine, restored, term-fixed and repaired, and the result is accepted only if the
 * protected spans survived and it is a confident match. The shared finished flag decides which
 * outcome is delivered: success posts the text to resultListener, and failure posts a reason to
 * fallbackCallback, both through the engine's main handler. On every path the premium slot is
 * released and any deferred memory trim is replayed before the fallback step.
 */
package com.dw.communication;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PremiumTranslationTask implements Runnable {
    public final String targetLanguage;
    public final FallbackCallback fallbackCallback;
    public final ScheduledFuture timeoutFuture;
    public final String sourceText;
    public final TextResultListener resultListener;
    public final String sourceLanguage;
    /**
     * Shared with other parties, so compareAndSet(false, true) lets at most one of them cancel the
     * timeout and deliver an outcome.
     */
    public final AtomicBoolean finished;
    public final int generation;
    /**
     * When set at the end of the run, it raises the deferred trim rank to at least 10.
     */
    public final AtomicBoolean boostPending;
    public final long startTime;
    public final TranslationEngine engine;

    public PremiumTranslationTask(TranslationEngine translationEngine, String sourceText, String sourceLanguage, String targetLanguage, String unusedArgument, AtomicBoolean finished, ScheduledFuture timeoutFuture, long startTime, TextResultListener placeResultListener, int generation, AtomicBoolean boostPending, FallbackCallback fallbackCallback) {
        this.engine = translationEngine;
        this.sourceText = sourceText;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.finished = finished;
        this.timeoutFuture = timeoutFuture;
        this.startTime = startTime;
        this.resultListener = placeResultListener;
        this.generation = generation;
        this.boostPending = boostPending;
        this.fallbackCallback = fallbackCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String reason;
        TranslationEngine translationEngine = this.engine;
        String sourceText = this.sourceText;
        String sourceLanguage = this.sourceLanguage;
        String targetLanguage = this.targetLanguage;
        AtomicBoolean finished = this.finished;
        ScheduledFuture scheduledFuture = this.timeoutFuture;
        long startTime = this.startTime;
        TextResultListener placeResultListener = this.resultListener;
        int generation = this.generation;
        AtomicBoolean boostPending = this.boostPending;
        FallbackCallback fallbackCallback = this.fallbackCallback;
        try {
            try {
                // owner is the redacted text; redactSensitiveText puts the protected spans back.
                SecureStore redactedText = TextRedactor.redactForTranslation(sourceText, sourceLanguage, targetLanguage, "", false);
                // The engine only ever sees the redacted text, and the translated string comes
                // back in the prefix field.
                PrefixedLogger translated = translationEngine.onDeviceEngine.translate((String) redactedText.owner, sourceLanguage, targetLanguage);
                // restored.enabled reports whether the protected spans came back intact, and false
                // forces a placeholder-mismatch rejection below.
                FlaggedText restored = redactedText.redactSensitiveText(translated.prefix);
                // Term fixes are applied first, and both helpers receive the original, unredacted
                // source.
                String repairTranslation = TranslationQualityChecker.repairTranslation(sourceText, TranslationFixer.translateTerms(sourceText, restored.text, sourceLanguage, targetLanguage));
                boolean placeholdersIntact = restored.enabled;
                // The compareAndSet is checked last, so finished is claimed only for an acceptable
                // result. If another party already claimed it, this result is dropped.
                if (placeholdersIntact && TranslationEngine.isConfidentMatch(sourceText, repairTranslation, targetLanguage) && finished.compareAndSet(false, true)) {
                    // Cancels without interrupting, since the timeout no longer matters once
                    // finished is claimed.
                    scheduledFuture.cancel(false);
                    long currentTimeMillis = System.currentTimeMillis() - startTime;
                    translationEngine.premiumStore.recordSuccess(currentTimeMillis, "premium", sourceLanguage, targetLanguage);
                    translationEngine.usageLogger.logTranslation(System.currentTimeMillis() - startTime, "premium", sourceLanguage, targetLanguage, "success", "cpu");
                    // The finally block still runs after this return.
                    translationEngine.mainHandler.post(new TaggedTask(placeResultListener, repairTranslation, translated, 24));
                    return;
                }
                // A confident match reaches this branch only when finished was already claimed.
                // The later compareAndSet then fails too, so this generic reason is never
                // delivered.
                if (!restored.enabled || TranslationEngine.isConfidentMatch(sourceText, repairTranslation, targetLanguage)) {
                    reason = "Premium translation did not return a usable result.";
                } else {
                    // Only a result with intact spans that failed the confidence check is cached,
                    // tagged with its failure explanation.
                    translationEngine.cacheResult(sourceText, repairTranslation, targetLanguage, TranslationQualityChecker.explainFailure(sourceText, repairTranslation, targetLanguage), "premium");
                    String failure = TranslationQualityChecker.explainFailure(sourceText, repairTranslation, targetLanguage);
                    reason = "Premium translation rejected: " + (failure + TranslationEngine.errorDetail(sourceText, repairTranslation, failure));
                }
                // Placeholder loss overrides any earlier reason.
                if (!restored.enabled) {
                    reason = "Premium translation rejected: protected_placeholder_mismatch";
                }
            } catch (Throwable th) {
                // Any throwable, whether from redaction, translation or repair, becomes a fallback
                // reason instead of escaping the runnable.
                reason = TranslationEngine.describeException("Premium translation could not load on this phone.", th);
            }
        } finally {
            // Release the premium slot and resume deferred on-device work.
            TranslationEngine.releaseIfMatch(translationEngine.premiumRunning, translationEngine.premiumCounter, generation);
            int pendingRank = translationEngine.pendingPremiumRank;
            if (boostPending.get()) {
                // Example: a pendingPremiumRank of 0 with boostPending set gives a rank of 10,
                // while a pending 15 stays 15.
                pendingRank = Math.max(pendingRank, 10);
            }
            // The trim is replayed only when premiumRunning is false, and pendingPremiumRank is
            // cleared before the call.
            if (pendingRank > 0 && !translationEngine.premiumRunning.get()) {
                translationEngine.pendingPremiumRank = 0;
                translationEngine.onDeviceEngine.onTrimMemory(pendingRank);
            }
        }
        // Reached after a rejection or an exception, and skipped if finished was already claimed.
        if (finished.compareAndSet(false, true)) {
            scheduledFuture.cancel(false);
            EngineHealthStore premiumFailureTracker = translationEngine.premiumStore;
            // Queues a repair using a retry count that the health store derives from the engine
            // name, language pair and reason.
            translationEngine.queueRepair(premiumFailureTracker.nextRetryCount("premium", sourceLanguage, targetLanguage, reason), "premium", sourceLanguage, targetLanguage, reason);
            translationEngine.usageLogger.logTranslation(System.currentTimeMillis() - startTime, "premium", sourceLanguage, targetLanguage, "fallback", TranslationEngine.buildNotice(reason));
            // The fallback callback receives the reason on the main handler.
            translationEngine.mainHandler.post(new AcceptRunnable(fallbackCallback, reason, 2));
        }
    }
}

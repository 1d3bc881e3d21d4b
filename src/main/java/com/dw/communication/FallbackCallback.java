package com.dw.communication;

import java.util.List;
import java.util.function.Consumer;

/**
 * Continuation of one tiered translation: when a tier cannot answer it is handed that tier's
 * message, and the engine moves on to the next tier with the same text, languages, deadline and
 * listener, passing the message along as the reason the earlier tier was unavailable.
 */
public final class FallbackCallback implements Consumer<String> {
    public final TranslationEngine engine;
    public final List sortedTiers;
    public final int tierIndex;
    public final String text;
    public final String displayedSourceLanguage;
    public final String resolvedSourceLanguage;
    public final String targetLanguage;
    public final String fallbackReason;
    public final DeadlineTimer deadline;
    public final boolean cacheWrite;
    public final boolean retryAllowed;
    public final TextResultListener listener;

    public FallbackCallback(TranslationEngine engine, List sortedTiers, int tierIndex, String text,
            String displayedSourceLanguage, String resolvedSourceLanguage, String targetLanguage, String fallbackReason,
            DeadlineTimer deadline, boolean cacheWrite, boolean retryAllowed, TextResultListener listener) {
        this.engine = engine;
        this.sortedTiers = sortedTiers;
        this.tierIndex = tierIndex;
        this.text = text;
        this.displayedSourceLanguage = displayedSourceLanguage;
        this.resolvedSourceLanguage = resolvedSourceLanguage;
        this.targetLanguage = targetLanguage;
        this.fallbackReason = fallbackReason;
        this.deadline = deadline;
        this.cacheWrite = cacheWrite;
        this.retryAllowed = retryAllowed;
        this.listener = listener;
    }

    @Override
    public void accept(String unavailableMessage) {
        engine.runNextTier(sortedTiers, tierIndex + 1, text, displayedSourceLanguage, resolvedSourceLanguage,
                targetLanguage, fallbackReason, unavailableMessage, deadline, cacheWrite, retryAllowed, listener);
    }
}

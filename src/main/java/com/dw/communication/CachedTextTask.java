package com.dw.communication;

import java.util.ArrayList;

/**
 * Defers the next translateSegments call after a segment was filled from the cache. Unlike
 * PendingSendTask it has no fresh notice to weigh against the current one, so the notice goes on
 * unchanged, and a cached segment forces no retry.
 */
public final class CachedTextTask implements Runnable {
    public final TranslationEngine owner;
    public final ArrayList<String> items;
    public final int index;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final String fallbackReason;
    public final StringBuilder builder;
    public final boolean reviewed;
    public final boolean cacheHit;
    public final String notice;
    public final String original;
    public final boolean remoteFallback;
    public final String targetScript;
    public final boolean wholeMessage;
    public final TextResultListener callback;

    public CachedTextTask(TranslationEngine owner, ArrayList<String> items, int index, String sourceLanguage,
            String targetLanguage, String fallbackReason, StringBuilder builder, boolean reviewed, boolean cacheHit,
            String notice, String original, boolean remoteFallback, String targetScript, boolean wholeMessage,
            TextResultListener callback) {
        this.owner = owner;
        this.items = items;
        this.index = index;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.fallbackReason = fallbackReason;
        this.builder = builder;
        this.reviewed = reviewed;
        this.cacheHit = cacheHit;
        this.notice = notice;
        this.original = original;
        this.remoteFallback = remoteFallback;
        this.targetScript = targetScript;
        this.wholeMessage = wholeMessage;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Continues with the segment after index; either flag marks the result as reviewed.
        owner.translateSegments(items, index + 1, sourceLanguage, targetLanguage, fallbackReason, builder,
                reviewed || cacheHit, notice, original, remoteFallback, false, targetScript, wholeMessage, callback);
    }
}

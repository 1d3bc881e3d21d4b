package com.dw.communication;

/**
 * One on-device translation waiting in TranslationManager's queue: the text, its language pair,
 * the System.nanoTime() deadline (0 or less for none) and the listener that receives the
 * translation and an error text.
 */
public final class TranslationRequest {
    public final String sourceLanguage;
    public final String targetLanguage;
    public final String text;
    public final long deadlineNanos;
    public final PairListener listener;

    public TranslationRequest(String sourceLanguage, String targetLanguage, String text, long deadlineNanos,
            PairListener listener) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.text = text;
        this.deadlineNanos = deadlineNanos;
        this.listener = listener;
    }
}

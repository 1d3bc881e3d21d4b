package com.dw.communication;

/**
 * One recognized sentence queued for translation: its text, the earlier sentences sent along as
 * context, and the normalized form the throttle compares.
 */
public final class SpeechRequest {
    public final String text;
    public final String context;
    public final String normalizedText;

    public SpeechRequest(String text, String context, String normalizedText) {
        this.text = text;
        this.context = context;
        this.normalizedText = normalizedText;
    }
}

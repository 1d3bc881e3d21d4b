package com.dw.communication;

/**
 * A transcript kept for one voice note, with the note's fingerprint when it was made and the
 * translation of the transcript ("" when there is none).
 */
public final class CachedTranscript {
    public final String fingerprint;
    public final String text;
    public final String translation;

    public CachedTranscript(String fingerprint, String text, String translation) {
        this.fingerprint = fingerprint;
        this.text = text;
        this.translation = translation;
    }
}

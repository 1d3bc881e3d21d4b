/*
 * Keeps three strings, normalized once at construction so every reader of the fields gets the
 * normalized form.
 */
package com.dw.communication;

/**
 * Holds three strings, each passed through CommunicatorUtils.normalizeText.
 */
public final class SanitizedTriple {
    public final String first;
    public final String second;
    public final String third;

    /**
     * Each argument is normalized on its own; no raw value is kept.
     */
    public SanitizedTriple(String originalFirst, String originalSecond, String originalThird) {
        this.first = CommunicatorUtils.normalizeText(originalFirst);
        this.second = CommunicatorUtils.normalizeText(originalSecond);
        this.third = CommunicatorUtils.normalizeText(originalThird);
    }
}

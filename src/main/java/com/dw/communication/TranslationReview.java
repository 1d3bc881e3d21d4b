package com.dw.communication;

/**
 * A translation held back for review: the draft text and the check that stopped it. The review
 * dialog shows the text and explains the reason.
 */
public final class TranslationReview {
    public final String text;
    public final String reason;

    public TranslationReview(String text, String reason) {
        this.text = text;
        this.reason = reason;
    }
}

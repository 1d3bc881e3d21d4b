package com.dw.communication;

/**
 * One translated text waiting to be spoken, in the language to speak it in. An interruptible item
 * may be cut off by newer speech.
 */
public final class QueuedResult {
    public final String text;
    public final String language;
    public final boolean interruptible;

    public QueuedResult(String text, String language, boolean interruptible) {
        this.text = text;
        this.language = language;
        this.interruptible = interruptible;
    }
}

package com.dw.communication;

/**
 * The saved composer draft of one chat: its text, the formatting spans as JSON, the revision it
 * was saved at, and the message it replies to.
 */
public final class DraftEntry {
    public final String text;
    public final String formatting;
    public final String revision;
    public final String reply;

    public DraftEntry(String text, String formatting, String revision, String reply) {
        this.text = text;
        this.formatting = formatting;
        this.revision = revision;
        this.reply = reply;
    }
}

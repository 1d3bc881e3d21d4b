/*
 * Immutable chat entry holding text, sender, detail and a flag; a null text is stored as an empty
 * string, so the text field is never null.
 */
package com.dw.communication;

public final class ChatEntry2 {
    public final String detail;
    public final String text;
    public final boolean flagged;
    public final ByteCount sender;

    public ChatEntry2(String text, ByteCount sender, String detail, boolean flagged) {
        this.text = text == null ? "" : text;
        this.sender = sender;
        this.detail = detail;
        this.flagged = flagged;
    }
}

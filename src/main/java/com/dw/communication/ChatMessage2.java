package com.dw.communication;

/** One line of a chat as the on-device assistant reads it: the text and whether it is mine. */
public final class ChatMessage2 {
    public final String text;
    public final boolean mine;

    public ChatMessage2(String text, boolean mine) {
        this.text = text;
        this.mine = mine;
    }
}

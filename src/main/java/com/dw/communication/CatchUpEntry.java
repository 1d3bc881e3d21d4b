package com.dw.communication;

/** One message the catch-up view lists: its key, text, sender and time. */
public final class CatchUpEntry {
    public final String key;
    public final String text;
    public final String sender;
    public final String time;

    public CatchUpEntry(String key, String text, String sender, String time) {
        this.key = key;
        this.text = text;
        this.sender = sender;
        this.time = time;
    }
}

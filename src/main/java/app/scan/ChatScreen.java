package app.scan;

import java.util.Map;

/** A decoded code: its text, format, raw bytes and metadata keyed by ActionHandler. */
public final class ChatScreen {

    public final String text;
    public final Object format;
    public final byte[] rawBytes;
    public Map metadata;

    public ChatScreen(String text, byte[] rawBytes, Object format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.format = format;
    }
}

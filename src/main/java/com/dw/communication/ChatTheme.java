package com.dw.communication;

/** A chat look: its id, label and colors. */
public final class ChatTheme {
    public final String id;
    public final String label;
    public final int background;
    public final int accent;
    public final int bubble;
    public final int text;
    public final int secondaryText;

    public ChatTheme(String id, String label, int background, int accent, int bubble, int text, int secondaryText) {
        this.id = id;
        this.label = label;
        this.background = background;
        this.accent = accent;
        this.bubble = bubble;
        this.text = text;
        this.secondaryText = secondaryText;
    }
}

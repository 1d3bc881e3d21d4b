/*
 * Holds a text with two flags.
 */
package com.dw.communication;

public final class TextFlags {
    public final String text;
    public final boolean enabled;
    public final boolean secure;

    /**
     * This constructor stores the text as given, including null.
     */
    public TextFlags(String text, boolean enabled, boolean secure) {
        this.text = text;
        this.enabled = enabled;
        this.secure = secure;
    }

    public TextFlags(int kind, String text, boolean enabled, boolean secure) {
        // Every kind stores the values the same way, with a null text replaced by an empty string.
        switch (kind) {
            case 2:
                this.enabled = enabled;
                this.secure = secure;
                this.text = text == null ? "" : text;
                return;
            default:
                this.enabled = enabled;
                this.secure = secure;
                this.text = text == null ? "" : text;
                return;
        }
    }

    public static TextFlags of(String text) {
        // Wraps a text with both flags false, turning null into an empty string.
        return new TextFlags(2, text, false, false);
    }
}

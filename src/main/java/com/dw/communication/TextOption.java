/*
 * Holds one immutable option: trimmed text, a label, a detail, an always-empty notes value and an
 * enabled flag.
 */
package com.dw.communication;

public final class TextOption {
    public final String text;
    public final String label;
    public final String detail;
    public final String notes;
    public final boolean enabled;

    public TextOption(String text, String label, String detail, boolean enabled) {
        // text must not be null, or trim throws NullPointerException.
        this.text = text.trim();
        this.label = label;
        this.detail = detail;
        this.notes = "";
        this.enabled = enabled;
    }
}

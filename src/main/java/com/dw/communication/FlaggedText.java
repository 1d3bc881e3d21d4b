/*
 * Immutable pair of a text and a flag; the two constructors differ only in argument order and set
 * the same fields.
 */
package com.dw.communication;

public final class FlaggedText {
    public final boolean enabled;
    public final String text;

    public FlaggedText(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    public FlaggedText(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
}

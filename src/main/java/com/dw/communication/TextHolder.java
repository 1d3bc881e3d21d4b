/*
 * Immutable holder of a single string value.
 */
package com.dw.communication;

public final class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}

/*
 * An immutable pairing of a text label with an int value.
 */
package com.dw.communication;

public final class NamedValue {
    public final String label;
    public final int value;

    public NamedValue(String label, int value) {
        this.label = label;
        this.value = value;
    }
}

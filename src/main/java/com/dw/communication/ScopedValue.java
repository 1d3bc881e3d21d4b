/*
 * A mutable holder for an index, a count and a label.
 */
package com.dw.communication;

public final class ScopedValue {
    public int index;
    public int count;
    public String label;

    /**
     * Arguments come in the order index, label, count.
     */
    public ScopedValue(int i, String str, int i2) {
        this.index = i;
        this.count = i2;
        this.label = str;
    }

    public ScopedValue() {
    }
}

/*
 * Holds an immutable pairing of a text label with an integer count.
 */
package com.dw.communication;

public final class LabelCount {
    public final int count;
    public final String label;

    public LabelCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}

package com.dw.communication;

/** A list entry shown and sorted by its label. */
public final class LabeledEntry {
    public final String label;

    public LabeledEntry(String label) {
        this.label = label;
    }
}

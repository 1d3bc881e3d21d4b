package com.dw.communication;

/**
 * One choice of the sender filter in chat search: the sender's dedupe key ("" for all senders)
 * and the label shown for it.
 */
public final class SenderOption {
    public final String key;
    public final String label;

    public SenderOption(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /** The spinner shows the label. */
    @Override
    public String toString() {
        return label;
    }
}

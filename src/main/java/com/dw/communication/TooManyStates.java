package com.dw.communication;

/**
 * What TimedCache.acquire grants for a label: whether it counts as urgent and whether it may
 * interrupt. Both are false when the label was refused.
 */
public final class TooManyStates {
    public final boolean urgent;
    public final boolean interruptionAllowed;

    public TooManyStates(boolean urgent, boolean interruptionAllowed) {
        this.urgent = urgent;
        this.interruptionAllowed = interruptionAllowed;
    }
}

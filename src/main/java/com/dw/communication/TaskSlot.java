/*
 * Holds an index, a result listener and an enabled flag set once, plus a next VoiceStopTask that
 * can be reassigned later.
 */
package com.dw.communication;

public final class TaskSlot {

    public VoiceStopTask next;
    public final int index;
    public final ResultListener source;
    public final boolean enabled;

    public TaskSlot(int index, ResultListener resultListener, boolean enabled) {
        this.index = index;
        this.source = resultListener;
        this.enabled = enabled;
    }
}

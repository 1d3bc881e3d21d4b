package com.dw.communication;

/**
 * The record a model download event logs: the model's name, what it reports, its size, the
 * download options and the measured times. kind tells which record is built.
 */
public final class ValueBag {
    public final int kind;
    public String label;
    public Object detail;
    public long amount;
    public Object head;
    public long timing;
    public long outcome;

    public ValueBag(int kind) {
        this.kind = kind;
    }
}

package com.dw.communication;

/**
 * One telemetry record of the vendored model and event loggers: the event or duration in value,
 * the details it carries in body, and for a model download its name, note and size. kind names the
 * record's shape and is only held.
 */
public final class DataRecord {
    public final int kind;
    public Object value;
    public Object body;
    public String label;
    public String note;
    public long amount;

    public DataRecord(int kind) {
        this.kind = kind;
    }
}

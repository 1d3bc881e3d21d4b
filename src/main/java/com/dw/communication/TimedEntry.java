/*
 * Holds an int code and a label with a timestamp. dirty is the only mutable field and starts
 * false.
 */
package com.dw.communication;

public final
class TimedEntry
{
    public final int code;
    public final String label;
    public final long timestamp;
    public boolean dirty;

    public
    TimedEntry(long timestamp, int code, String label)
    {
        this.code = code;
        this.label = label;
        this.timestamp     = timestamp;
    }

}

/*
 * Holds an index with start and end times; the constructor takes the start time first, then the
 * index.
 */
package com.dw.communication;

public final class TimedValue {
    public final int index;
    public final long startTime;
    public final long endTime;

    public TimedValue(long startTime, int index, long endTime) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

/*
 * An immutable sample: a label, a start time, a duration in milliseconds and an optional value.
 */
package com.dw.communication;

public final class TimedSample {
    public final long startMilliSeconds;
    public final Double value;
    public final String label;
    public final long milliSeconds;

    public TimedSample(String label, long startMilliSeconds, long milliSeconds, Double value) {
        this.label = label;
        this.startMilliSeconds = startMilliSeconds;
        this.milliSeconds = milliSeconds;
        this.value = value;
    }
}

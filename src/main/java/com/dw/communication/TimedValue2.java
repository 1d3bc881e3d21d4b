/*
 * Both fields are final and set once in the constructor, so an instance never changes.
 */
package com.dw.communication;

/**
 * String value paired with a timestamp.
 */
public final class TimedValue2 {
    public final long timestamp;
    public final String value;

    public TimedValue2(
            long timestamp,
            String value
    ) {
        this.timestamp = timestamp;
        this.value = value;
    }
}

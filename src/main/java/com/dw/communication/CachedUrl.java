/*
 * Pairs a text value with a millisecond timestamp, both fixed at construction.
 */
package com.dw.communication;

public final class CachedUrl {
    public final String text;
    public final long timestampMillis;

    public CachedUrl(long j, String str) {
        this.text = str;
        this.timestampMillis = j;
    }
}

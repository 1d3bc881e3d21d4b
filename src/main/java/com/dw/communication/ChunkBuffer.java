/*
 * Holds a timestamp and a fixed number of byte-array slots, all null at first, with position and
 * count left for callers to update.
 */
package com.dw.communication;

public final class ChunkBuffer {
    public final int capacity;
    public final long timestamp;
    public final byte[][] chunks;
    public int position;
    public int count;

    public ChunkBuffer(final long timestamp, final int capacity) {
        this.capacity = capacity;
        this.timestamp = timestamp;
        chunks = new byte[capacity][];
    }
}

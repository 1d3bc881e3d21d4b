/*
 * Immutable holder pairing a byte total with a retry count; both are fixed at construction and no
 * range checks are applied.
 */
package com.dw.communication;

public final class ByteCount {
    public final long bytes;
    public final int retries;

    public ByteCount(long bytes, int retries) {
        this.bytes = bytes;
        this.retries = retries;
    }
}

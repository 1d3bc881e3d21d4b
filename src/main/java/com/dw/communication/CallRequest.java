/*
 * Immutable description of a remote file: where it lives, its name, its size and its hash.
 */
package com.dw.communication;

public final class CallRequest {
    public final String remotePath;
    public final String fileName;
    /**
     * Size in bytes, given first in the constructor.
     */
    public final long sizeBytes;
    /**
     * Hash as a hexadecimal string, stored exactly as passed in.
     */
    public final String sha256Hex;

    /**
     * The constructor takes sizeBytes first, unlike the field order.
     */
    public CallRequest(long sizeBytes, String remotePath, String fileName, String sha256Hex) {
        this.remotePath = remotePath;
        this.fileName = fileName;
        this.sizeBytes = sizeBytes;
        this.sha256Hex = sha256Hex;
    }
}

/*
 * Hands out a request id that stays the same for as long as callers keep passing the same key.
 */
package com.dw.communication;

import java.util.UUID;

public final class RequestIdProvider {

    public String lastKey = "";
    public String requestId = "";

    public final synchronized String getRequestId(String key) {
        // Only the last key is remembered, so the keys a, b, a in turn yield three different ids.
        if (this.requestId.isEmpty() || !this.lastKey.equals(key)) {
            this.lastKey = key;
            this.requestId = UUID.randomUUID().toString();
        }
        return this.requestId;
    }
}

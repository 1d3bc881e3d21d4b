/*
 * IOException that also carries a numeric status code alongside its message.
 */
package com.dw.communication;

import java.io.IOException;

public final class StatusException extends IOException {
    public final int statusCode;

    public StatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}

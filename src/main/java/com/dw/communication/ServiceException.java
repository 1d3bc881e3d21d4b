/*
 * Checked exception that carries only a message, so callers must handle or declare it.
 */
package com.dw.communication;

public final class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}

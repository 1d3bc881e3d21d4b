/*
 * A checked exception that carries only a message, which is passed straight to Exception.
 */
package com.dw.communication;

public final class CommunicationException extends Exception {
    public CommunicationException(String message) {
        super(message);
    }
}

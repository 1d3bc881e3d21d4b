package com.dw.communication;

/**
 * Receives the outcome of a text request: the text with its language and a status line, or a
 * message saying why there is none.
 */
public interface RemoteCallback {
    void onEvent(String text, String language, String status);

    void onMessage(String message);
}

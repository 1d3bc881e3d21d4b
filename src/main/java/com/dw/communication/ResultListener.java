/*
 * Callbacks for an operation's result, start, progress and cancellation.
 */
package com.dw.communication;

public interface ResultListener {
    void onResult(String message, boolean consumed);

    default void onStart() {}

    default void onProgress(int percent) {}

    void onCancel();
}

package com.dw.communication;

/**
 * Holds how a dialog or a request started from it ended, so the code that opened it can read the
 * outcome after the dialog is gone. Starts at the code it is given.
 */
public final class DialogResult {
    public volatile int value;

    public DialogResult(int value) {
        this.value = value;
    }
}

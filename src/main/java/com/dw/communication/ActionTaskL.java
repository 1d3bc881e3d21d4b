package com.dw.communication;

/**
 * Tells a speech listener, on the main thread, that speaking started (mode 0) or that it ended
 * without a result to report (mode 1).
 */
public final class ActionTaskL implements Runnable {
    public final int mode;
    public final ResultListener listener;

    public ActionTaskL(int mode, ResultListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener == null) return;
        if (mode == 0) {
            listener.onStart();
        } else {
            listener.onCancel();
        }
    }
}

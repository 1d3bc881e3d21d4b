/*
 * Wraps one of two deferred calls as a Runnable, chosen by kind and cast from the stored target
 * when run.
 */
package com.dw.communication;

/** Runs one of two deferred actions, selected by kind. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ((CallService) target).ensureRecognizer(); break;
            // Every kind except 0 reports empty text with a time-limit notice and a false flag.
            default: ((TextResultListener) target).onTextReady("", "Live translation reached its 4.5 second limit.", false); break;
        }
    }
}

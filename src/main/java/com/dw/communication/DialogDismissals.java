package com.dw.communication;

/**
 * What a dialog's dismiss listener hands on: the work to run once the dialog is gone.
 */
public final class DialogDismissals {

    private DialogDismissals() {
    }

    /** Runs the dismissal work the listener was given; the target must be a Runnable. */
    public static void handle(Object target) {
        ((Runnable) target).run();
    }
}

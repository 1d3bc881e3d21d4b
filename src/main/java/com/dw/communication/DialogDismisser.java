/*
 * Dismisses the stored dialog when run. The mode value picks one of two branches, and both end in
 * the same dismiss() call.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogDismisser implements Runnable {
    public final int mode;
    public final AlertDialog dialog;

    public DialogDismisser(AlertDialog alertDialog, int i) {
        this.mode = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                Dialog dialog = this.dialog;
                boolean paused = MainActivity.previewsPaused;
                dialog.dismiss();
                break;
        }
    }
}

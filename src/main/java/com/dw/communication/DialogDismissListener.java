/*
 * Dismisses the AlertDialog it was built with when clicked. The mode only chooses a switch branch,
 * and every branch, including default, calls dismiss, so an instance acts the same for any mode
 * value.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;
    /**
     * This dialog is kept for the listener's whole lifetime; if it is null, each click throws a
     * NullPointerException.
     */
    public final AlertDialog dialog;
    public DialogDismissListener(final AlertDialog dialog, final int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // With mode 3, for example, case 3 runs and dismisses; with mode 42 the default branch
        // dismisses the same dialog.
        switch(mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}

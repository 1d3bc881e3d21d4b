/*
 * Click listener that dismisses the dialog it holds on every click. The mode given at construction
 * only picks a switch branch, and all four branches, including the default, make the same dismiss
 * call.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.View;

/** Dismisses the dialog it was built with, whatever the mode. */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                this.dialog.dismiss();
                break;
            case 2:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}

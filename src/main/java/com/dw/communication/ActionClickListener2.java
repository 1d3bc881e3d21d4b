/*
 * Handles a click on an invitation action by passing the bound ContactInvite to a MainActivity
 * method chosen by the mode fixed at construction.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ContactInvite item;
    public ActionClickListener2(final MainActivity activity, final ContactInvite item, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        // Mode 0 sends "accept" and mode 1 sends "ignore" through updateInvitation; mode 2 and any
        // unmatched mode, such as 7, both open the block dialog.
        switch (mode) {
            case 0:
                activity.updateInvitation("accept", item);
                break;
            case 1:
                activity.updateInvitation("ignore", item);
                break;
            case 2:
                activity.showBlockDialog(item);
                break;
            case 3:
                // The null check covers a click when no dialog is held in activeDialog3; the
                // dismiss runs before applyConfig.
                Dialog activeDialog = activity.activeDialog3;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                activity.applyConfig(item);
                break;
            default:
                activity.showBlockDialog(item);
                break;
        }
    }
}

/*
 * Records that a one-time prompt was seen, then dismisses the dialog showing it; kind 0 leaves the
 * record to AppPrefs, other kinds write seen_2_0 into the eagle_whats_new preferences.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogDismissRunnable implements Runnable {

    public final int kind;

    public final MainActivity activity;

    /**
     * The dialog is read from slot 0 at run time, so it can be stored after this runnable is
     * built; an empty slot only skips dismissal, and the seen flag is still saved.
     */
    public final AlertDialog[] dialogs;

    public DialogDismissRunnable(MainActivity mainActivity, AlertDialog[] alertDialogArr, DialogResult dialogResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.dialogs = alertDialogArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        AlertDialog[] alertDialogArr = this.dialogs;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                AppPrefs.markPromptSeen(mainActivity);
                Dialog dialog = alertDialogArr[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                mainActivity.getSharedPreferences("eagle_whats_new", 0).edit().putBoolean("seen_2_0", true).apply();
                Dialog dialog2 = alertDialogArr[0];
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                break;
        }
    }
}

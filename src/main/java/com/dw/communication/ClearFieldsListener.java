/*
 * One dismiss listener class serves five dialogs, and kind selects the branch. Target and extra
 * are cast to different types in each branch, so the caller must pair kind with matching objects
 * or onDismiss throws ClassCastException.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ClearFieldsListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ClearFieldsListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                AppUpdateManager appUpdateManager = (AppUpdateManager) target;
                AlertDialog alertDialog = (AlertDialog) extra;
                // The field is cleared only if it still refers to this dialog, so dismissing an
                // older dialog leaves a newer one stored there untouched.
                if (appUpdateManager.updateDialog == alertDialog) {
                    appUpdateManager.updateDialog = null;
                }
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) target;
                boolean[] keepVideo = (boolean[]) extra;
                mainActivity.stopRecording(true);
                // Recording is stopped before the file check. The file is then deleted unless
                // keepVideo[0] is true; it is a one-element array, so its value can change after
                // this listener is built.
                if (!keepVideo[0] && mainActivity.photoFile != null && mainActivity.photoFile.exists()) {
                    mainActivity.photoFile.delete();
                    mainActivity.photoFile = null;
                }
                break;
            }
            case 2: {
                EditText chatMessage = (EditText) target;
                EditText answer = (EditText) extra;
                chatMessage.setText("");
                answer.setText("");
                break;
            }
            case 3: {
                LinearLayout callControls = (LinearLayout) target;
                ActivityTask2 hideControls = (ActivityTask2) extra;
                // Removes a hide-controls callback posted on this layout, so it does not run after
                // the dialog is gone.
                callControls.removeCallbacks(hideControls);
                break;
            }
            default: {
                MainActivity mainActivity = (MainActivity) target;
                EditText amount = (EditText) extra;
                amount.requestFocus();
                // The toolbar action is posted to the view's message queue instead of being run
                // here, so it runs after the focus request.
                amount.post(new EditorToolbarAction(mainActivity, amount, 0));
                break;
            }
        }
    }
}

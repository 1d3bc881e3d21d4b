/*
 * Handles a click on one of two dialog paths, picked by the constructor's argument order. (dialog,
 * editText) gives mode 0: it dismisses the dialog and opens the quick-replies dialog for the same
 * field. (editText, dialog) gives mode 1: it validates the typed nickname and either shows a
 * localized error on the field or saves it. The save normalizes the handle, disables the positive
 * button and runs an ActivityTask on a "dw-nickname-save" thread with the active session.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class NicknameDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText input;

    public NicknameDialogClickListener(MainActivity mainActivity, AlertDialog alertDialog, EditText editText) {
        this.mode = 0;
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.input = editText;
    }

    public NicknameDialogClickListener(MainActivity mainActivity, EditText editText, AlertDialog alertDialog) {
        this.mode = 1;
        this.activity = mainActivity;
        this.input = editText;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        EditText editText = this.input;
        AlertDialog alertDialog = this.dialog;
        if (mode != 0) {
            boolean paused = MainActivity.previewsPaused;
            String validateNickname = CommunicatorUtils.validateNickname(editText.getText().toString());
            // Any non-empty result is an error key; it is localized and shown on the field, and
            // nothing is saved.
            if (!validateNickname.isEmpty()) {
                editText.setError(mainActivity.localize(validateNickname));
                return;
            }
            // The text is read again and normalized for the save, while validation ran on the raw
            // text.
            String normalizeHandle = CommunicatorUtils.normalizeHandle(editText.getText().toString());
            // -1 is DialogInterface.BUTTON_POSITIVE. It is disabled before the thread starts, so a
            // second tap cannot start a second save while it stays disabled.
            Button button = alertDialog.getButton(-1);
            button.setEnabled(false);
            Session session = mainActivity.activeSession;
            new Thread(new ActivityTask(mainActivity, session, normalizeHandle, button, editText, alertDialog), "dw-nickname-save").start();
            return;
        }
        boolean paused = MainActivity.previewsPaused;
        alertDialog.dismiss();
        mainActivity.showQuickRepliesDialog(editText);
    }
}

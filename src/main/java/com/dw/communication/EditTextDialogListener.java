/*
 * Dialog click listener bound to one EditText: kind 0 sends the field's text as a contact invite,
 * and any other kind opens the quick replies dialog for that same field.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.widget.EditText;

public final class EditTextDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final EditText input;

    public EditTextDialogListener(MainActivity activity, EditText input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            MainActivity activity = this.activity;
            EditText reply = this.input;
            boolean previewsPaused = MainActivity.previewsPaused;
            activity.showQuickRepliesDialog(reply);
            return;
        }
        boolean previewsPaused2 = MainActivity.previewsPaused;
        // The text is read when the button is pressed, not when the listener is built, and is
        // passed on untrimmed.
        String value = input.getText().toString();
        activity.sendContactInvite2(value);
    }
}

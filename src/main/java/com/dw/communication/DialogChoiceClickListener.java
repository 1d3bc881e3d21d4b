/*
 * Forwards a dialog choice to MainActivity.onAttachmentOption: action 0 passes option 0 and any
 * other value passes option 1. Both paths dismiss the dialog first and then hand over the same
 * status view, email field and horizontal scroll view that were given at construction.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

public final class DialogChoiceClickListener implements View.OnClickListener {
    /**
     * 0 maps to option 0 and every other value maps to option 1, so only two options can be
     * reached.
     */
    public final int action;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final TextView statusView;
    public final EditText emailField;
    public final HorizontalScrollView scrollView;

    public DialogChoiceClickListener(MainActivity activity, AlertDialog dialog, TextView statusView, EditText emailField, HorizontalScrollView scrollView, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.statusView = statusView;
        this.emailField = emailField;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            MainActivity activity = this.activity;
            Dialog dialog = this.dialog;
            TextView statusView = this.statusView;
            EditText emailField = this.emailField;
            HorizontalScrollView scrollView = this.scrollView;

            // The dialog is dismissed before the callback, so it is already closed even if
            // onAttachmentOption throws.
            dialog.dismiss();
            activity.onAttachmentOption(0, statusView, emailField, scrollView);
        } else {
            MainActivity activity = this.activity;
            Dialog dialog = this.dialog;
            TextView statusView = this.statusView;
            EditText emailField = this.emailField;
            HorizontalScrollView scrollView = this.scrollView;

            dialog.dismiss();
            activity.onAttachmentOption(1, statusView, emailField, scrollView);
        }
    }
}

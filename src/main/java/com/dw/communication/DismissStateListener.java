/*
 * Keeps a form dialog open when it is dismissed. The dialog is shown again while the form's
 * options are not enabled and the activity is alive with the same session and chat; otherwise it
 * is dismissed.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissStateListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final FormState session;
    public final Session request;
    public final Conversation2 conversation;
    public final AlertDialog dialog;

    public DismissStateListener(MainActivity mainActivity, FormState formState, Session request, Conversation2 conversation, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.session = formState;
        this.request = request;
        this.conversation = conversation;
        this.dialog = alertDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity host = this.activity;
        FormState questionHost = this.session;
        Session blockingDialog = this.request;
        Conversation2 blockingTarget = this.conversation;
        // The dialog shown again is the stored one, not the DialogInterface passed in.
        Dialog replacement = this.dialog;
        // Re-show the dialog while the form is still open for the same session and chat
        if (!questionHost.options.enabled && host.activeSession == blockingDialog && host.currentChat == blockingTarget && !host.isFinishing() && !host.isDestroyed()) {
            replacement.show();
            return;
        }
        // A change of session or chat, or a finishing or destroyed activity, ends the re-showing
        // by dismissing.
        replacement.dismiss();
    }
}

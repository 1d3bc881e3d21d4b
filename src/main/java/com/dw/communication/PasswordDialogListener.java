/*
 * Once the alert dialog is shown, swaps the click handler of its positive button for an
 * ActionClickListener12 built from the dialog, both text fields, the activity and the stored
 * string.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class PasswordDialogListener implements DialogInterface.OnShowListener {
    
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText titleInput;
    public final EditText messageInput;
    public final String value;


    public PasswordDialogListener(AlertDialog alertDialog, EditText view, EditText view2, MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.titleInput = view;
        this.messageInput = view2;
        this.value = str;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        EditText editText = this.titleInput;
        EditText editText2 = this.messageInput;
        String str = this.value;
        // getButton(-1) is the positive button, which exists only after the dialog is shown; a
        // listener set on the button itself also keeps the dialog from closing on its own when
        // clicked.
        alertDialog.getButton(-1).setOnClickListener(new ActionClickListener12(alertDialog, editText, editText2, mainActivity, str));
    }
}

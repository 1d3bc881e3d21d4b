package com.dw.communication;

import android.content.DialogInterface;

/**
 * The Back button of a dialog opened from the form builder. Every mode reopens the builder with
 * the FormState this listener was created with, as cancelling the dialog does.
 */
public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final FormState form;

    public DialogActionListener2(MainActivity activity, FormState form, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.form = form;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showFormBuilder(form);
    }
}

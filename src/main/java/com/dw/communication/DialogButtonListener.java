/*
 * Handles the buttons of a template picker dialog: mode 0 closes the dialog at once, and any other
 * mode asks the picker's dismisser to confirm before closing, passing a task to run.
 */
package com.dw.communication;

import android.app.Dialog;
import android.view.View;

import app.bridge.DialogHelper;
import app.remote.ConfirmedDismisser;

public final class DialogButtonListener implements View.OnClickListener {
    public final int mode;
    public final TemplatePicker holder;

    public DialogButtonListener(TemplatePicker holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.holder.dialog.dismiss();
                break;
            case 1:
                TemplatePicker holder = this.holder;
                ConfirmedDismisser dismisser = holder.viewBinder;
                Dialog dialog = holder.dialog;
                // Mode 1 wraps a dialog helper for the dismisser's activity, which must be a
                // MainActivity or the cast fails.
                dismisser.confirmDismiss(dialog, new ServiceTaskRunnable(new DialogHelper((MainActivity) dismisser.activity), 20));
                break;
            default:
                holder = this.holder;
                dismisser = holder.viewBinder;
                dialog = holder.dialog;
                // Other modes pass the dismisser's current form, which must be a FormState, to the
                // task run on confirmation.
                FormState draft = (FormState) dismisser.currentForm;
                dismisser.confirmDismiss(dialog, new DispatchRunnable(dismisser, draft, 26));
                break;
        }
    }
}

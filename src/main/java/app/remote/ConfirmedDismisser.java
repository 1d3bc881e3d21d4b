package app.remote;

import android.app.AlertDialog;
import android.app.Dialog;

import com.dw.communication.FormState;
import com.dw.communication.MainActivity;

import replies.ModelType;
import replies.ReplyEngine;

/**
 * Plays one of two roles. Built with an activity and the form being edited, it guards the form
 * template picker: leaving a form that already has questions needs the user's confirmation, and a
 * picked template replaces the form. Built empty, it carries the model type and engine of a smart
 * reply event.
 */
public final class ConfirmedDismisser {

    public final Object activity;
    public Object currentForm;
    public boolean confirmed;

    public ModelType modelType;
    public ReplyEngine engine;

    public ConfirmedDismisser() {
        this.activity = null;
    }

    public ConfirmedDismisser(MainActivity activity, FormState currentForm) {
        this.activity = activity;
        this.currentForm = currentForm;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The picked form becomes the form being edited. */
    public void apply(FormState form) {
        currentForm = form;
        ((MainActivity) activity).showFormBuilder(form);
    }

    /**
     * Closes the dialog and runs next. A form without questions goes at once; otherwise the user
     * confirms first.
     */
    public void confirmDismiss(Dialog dialog, Runnable next) {
        FormState form = (FormState) currentForm;
        if (confirmed || form == null || form.fields.isEmpty()) {
            confirmed = true;
            dialog.dismiss();
            next.run();
            return;
        }
        MainActivity owner = (MainActivity) activity;
        new AlertDialog.Builder(owner)
                .setMessage(owner.localize("Leave this form? Changes that are not saved will be lost."))
                .setNegativeButton(owner.localize("Cancel"), null)
                .setPositiveButton(owner.localize("Leave"), (confirmDialog, which) -> {
                    confirmed = true;
                    dialog.dismiss();
                    next.run();
                })
                .show();
    }
}

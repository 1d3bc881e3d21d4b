/*
 * Reopens the form builder with the stored form state when a dialog is cancelled. Each mode value,
 * including any value not handled by an explicit case, ends in the same showFormBuilder call.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;

    public final MainActivity activity;

    public final FormState pack;


    public DialogCancelListener(MainActivity mainActivity, FormState formState, int mode) {
        this.mode = mode;
        activity = mainActivity;
        pack = formState;
    }

    @Override
    public final void onCancel(DialogInterface unused) {
        // The dialog handle is not used; the result depends only on the activity and form state
        // captured at construction.
        switch (mode) {
            case 0:
                MainActivity mainActivity = activity;
                FormState formState = pack;
                boolean sessionActive = MainActivity.sessionActive;
                mainActivity.showFormBuilder(formState);
                break;
            case 1:
                mainActivity = activity;
                formState = pack;
                sessionActive = MainActivity.sessionActive;
                mainActivity.showFormBuilder(formState);
                break;
            default:
                mainActivity = activity;
                formState = pack;
                sessionActive = MainActivity.sessionActive;
                mainActivity.showFormBuilder(formState);
                break;
        }
    }
}

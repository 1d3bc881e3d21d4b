/*
 * Dialog click listener that reopens the form builder for the FormState it was built with. The
 * activity and request are captured at construction, and neither the dialog nor the pressed button
 * affects what happens.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final FormState request;

    public CancelDialogListener(MainActivity activity, FormState request, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0, kind 1 and any other value all call showFormBuilder with the same request, so
        // the kind passed in never changes the result.
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                boolean activityActive = MainActivity.previewsPaused;
                activity.showFormBuilder(request);
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                boolean previewsPaused = MainActivity.previewsPaused;
                activity.showFormBuilder(request);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                FormState request = this.request;
                boolean previewsPaused2 = MainActivity.previewsPaused;
                activity.showFormBuilder(request);
            }
        }
    }
}

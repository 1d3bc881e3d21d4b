/*
 * Handles a click that opens either CompanyWorkspaceActivity (mode 0) or the translation dialog
 * (other modes), each only when the stored check allows it.
 */
package com.dw.communication;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class WorkspaceClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ActivityStateCheck condition;
    public final int mode;

    public WorkspaceClickListener(MainActivity mainActivity, ActivityStateCheck check, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.condition = check;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                Context context = this.activity;
                ActivityStateCheck activityStateCheck = this.condition;
                boolean z = MainActivity.previewsPaused;
                // The check is evaluated on each click, not when the listener is created, so the
                // same button can act at one moment and do nothing at another.
                if (activityStateCheck.getAsBoolean()) {
                    context.startActivity(new Intent(context, CompanyWorkspaceActivity.class));
                    return;
                }
                return;
            default:
                MainActivity mainActivity = this.activity;
                ActivityStateCheck activityStateCheck2 = this.condition;
                boolean z2 = MainActivity.previewsPaused;
                if (activityStateCheck2.getAsBoolean()) {
                    mainActivity.showTranslationDialog();
                }
                return;
        }
    }
}

/*
 * Handles the company chooser's buttons by mode: mode 0 closes the activity without recording a
 * choice. Every other mode records an individual choice, shows a long notice that it can be
 * changed in Settings, and then closes.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Toast;

public final class CompanyChooserClickListener implements View.OnClickListener {

    public final int mode;

    public final CompanyChooserActivity activity;

    public CompanyChooserClickListener(CompanyChooserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int noRequest = CompanyChooserActivity.NO_REQUEST;
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            default:
                // The choice is handed over before finish(), so it is delivered while the activity
                // is still running.
                this.activity.onChoiceSelected(JsonUtils.individualChoice());
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(this.activity, "You are continuing as an individual. You can change this later in Settings.", 1).show();
                this.activity.finish();
                return;
        }
    }
}

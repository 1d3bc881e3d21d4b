/*
 * Dialog button handler that starts the onboarding activity's offline set download, passing the
 * button and text view it was built with. Mode 0 starts it with false and any other mode with
 * true. The index of the pressed button is not read.
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

public final class OnboardingToggleClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final OnboardingActivity activity;
    public final Button button;
    public final TextView textView;

    public OnboardingToggleClickListener(OnboardingActivity activity, Button button, TextView textView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int currentMode = this.mode;
        TextView textView = this.textView;
        Button button = this.button;
        OnboardingActivity onboardingActivity = this.activity;
        switch (currentMode) {
            case 0:
                int color = OnboardingActivity.surfaceColor;
                onboardingActivity.startOfflineSetDownload(false, button, textView);
                return;
            default:
                int surface = OnboardingActivity.surfaceColor;
                onboardingActivity.startOfflineSetDownload(true, button, textView);
                return;
        }
    }
}

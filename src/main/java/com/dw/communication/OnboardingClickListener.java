/*
 * Handles the onboarding controls, chosen by mode: clear the team language group, step back one,
 * step forward one, or finish and skip.
 */
package com.dw.communication;

public final class OnboardingClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final OnboardingActivity activity;

    public OnboardingClickListener(OnboardingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                OnboardingActivity activity = this.activity;
                activity.clearLanguageGroup(activity.teamLanguage);
                break;
            case 1:
                int surface = OnboardingActivity.surfaceColor;
                // moveStep takes a relative offset: -1 here and +1 in mode 2.
                this.activity.moveStep(-1);
                break;
            case 2:
                int surface2 = OnboardingActivity.surfaceColor;
                this.activity.moveStep(1);
                break;
            default:
                // On step 7 the flow finishes. A replay only closes, while a first run also
                // completes setup with false and returns RESULT_OK (-1). On any other step the
                // skip dialog asks the user first.
                if (this.activity.currentStep == 7) {
                    if (this.activity.replayMode) {
                        this.activity.finish();
                    } else {
                        this.activity.completeSetup(false);
                        this.activity.setResult(-1);
                        this.activity.finish();
                    }
                } else {
                    this.activity.showSkipDialog();
                }
                break;
        }
    }
}

/*
 * A click handler for a group of four style buttons. It updates the shared FormState and restyles
 * all four buttons so that exactly one is marked selected. Mode 0 selects the "none" style and
 * unlocks; any other mode selects "quiz" and locks. In each case the lock checkbox and
 * formState.locked are set to the same value, so the visible box and the stored flag stay in step.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public final class ModeSelectListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final FormState formState;
    public final CheckBox lockBox;
    public final Button noneButton;
    public final Button secondButton;
    public final Button quizButton;
    public final Button fourthButton;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    FormState formState = this.formState;
                    boolean paused = MainActivity.previewsPaused;
                    formState.borderStyle = "none";
                    this.lockBox.setChecked(false);
                    formState.locked = false;
                    // The second argument of styleButton marks the selected button; here only
                    // noneButton receives true.
                    activity.styleButton(this.noneButton, true);
                    activity.styleButton(this.secondButton, false);
                    activity.styleButton(this.quizButton, false);
                    activity.styleButton(this.fourthButton, false);
                    return;
                }
            // Any mode other than 0 lands here. No branch of this class ever selects the second or
            // fourth button.
            default:
                {
                    MainActivity activity = this.activity;
                    FormState formState = this.formState;
                    boolean paused = MainActivity.previewsPaused;
                    formState.borderStyle = "quiz";
                    this.lockBox.setChecked(true);
                    formState.locked = true;
                    activity.styleButton(this.noneButton, false);
                    activity.styleButton(this.secondButton, false);
                    activity.styleButton(this.quizButton, true);
                    activity.styleButton(this.fourthButton, false);
                    return;
                }
        }
    }

    /**
     * mode is the last argument and picks the branch: 0 for "none", anything else for "quiz".
     */
    public ModeSelectListener(MainActivity activity, FormState formState, CheckBox lockBox, Button noneButton, Button secondButton, Button quizButton, Button fourthButton, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.formState = formState;
        this.lockBox = lockBox;
        this.noneButton = noneButton;
        this.secondButton = secondButton;
        this.quizButton = quizButton;
        this.fourthButton = fourthButton;
    }
}

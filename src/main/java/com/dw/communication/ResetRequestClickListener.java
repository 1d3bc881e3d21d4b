/*
 * Starts a reset request or a verification request from the same form. A mode of 0 picks reset and
 * any other value picks verification. A click shows a muted status line, disables all four buttons
 * and starts a VerificationEmailTask on a new thread. The task gets the typed email, the same
 * views and mode 0 or 1. The view changes happen in onClick before the thread starts, and the task
 * receives every view it may need to update afterwards.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class ResetRequestClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 takes the verification branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final TextView statusView;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final EditText emailInput;

    public ResetRequestClickListener(MainActivity activity2, TextView textView, Button first, Button second, Button third, Button fourth, EditText editText, int switchValue) {
        mode = switchValue;
        activity = activity2;
        statusView = textView;
        firstButton = first;
        secondButton = second;
        thirdButton = third;
        fourthButton = fourth;
        emailInput = editText;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MainActivity activity = this.activity;
                TextView textView = this.statusView;
                Button button = this.firstButton;
                Button button2 = this.secondButton;
                Button button3 = this.thirdButton;
                Button button4 = this.fourthButton;
                EditText editText = this.emailInput;
                boolean localInsecure = MainActivity.previewsPaused;
                // The status text and the disabled buttons take effect before the thread starts,
                // so further clicks on these buttons cannot start a second request meanwhile.
                textView.setText("Requesting reset...");
                textView.setTextColor(activity.mutedColor);
                button.setEnabled(false);
                button2.setEnabled(false);
                button3.setEnabled(false);
                button4.setEnabled(false);
                // The email text is read at click time and passed as a string, together with the
                // EditText itself.
                new Thread(new VerificationEmailTask(
                        activity,
                        editText.getText().toString(),
                        textView,
                        button,
                        button2,
                        button3,
                        button4,
                        editText,
                        0
                )).start();
                return;
            default:
                MainActivity activity2 = this.activity;
                TextView textView2 = this.statusView;
                Button button5 = this.firstButton;
                Button button6 = this.secondButton;
                Button button7 = this.thirdButton;
                Button button8 = this.fourthButton;
                EditText editText2 = this.emailInput;
                boolean localInsecure2 = MainActivity.previewsPaused;
                textView2.setText("Requesting verification...");
                textView2.setTextColor(activity2.mutedColor);
                button5.setEnabled(false);
                button6.setEnabled(false);
                button7.setEnabled(false);
                button8.setEnabled(false);
                // This follows the same flow as the reset branch. Only the status text and the
                // task mode 1 differ.
                new Thread(new VerificationEmailTask(
                        activity2,
                        editText2.getText().toString(),
                        textView2,
                        button5,
                        button6,
                        button7,
                        button8,
                        editText2,
                        1
                )).start();
        }
    }
}

/*
 * Shows the result of an email-sending form in a status line on the UI thread. Mode 0 reports a
 * password-reset email and other modes a verification email; apart from that text both paths are
 * the same. On success the status takes the accent colour and the keyboard is hidden; on failure
 * the result's e text is shown in the warning colour. In both cases all four buttons are enabled
 * again.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class ResetFormTask implements Runnable {
    public final int mode;
    /**
     * Receives both the message and its colour.
     */
    public final TextView statusView;
    public final androidx.fragment.app.a_2 result;
    public final Button button3;
    public final Button button2;
    public final Button button1;
    public final Button button4;
    /**
     * Used only to hide the keyboard after a successful send.
     */
    public final EditText emailField;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                TextView textView = this.statusView;
                androidx.fragment.app.a_2 outcome = this.result;
                View first = this.button1;
                View second = this.button2;
                View third = this.button3;
                View fourth = this.button4;
                EditText editText = this.emailField;
                boolean paused = MainActivity.previewsPaused;
                // The result's c flag picks message and colour together, so success text is never
                // shown in the warning colour.
                boolean sent = outcome.c;
                String message;
                if (sent) {
                    message = "Reset email sent. Check Inbox and Spam.";
                } else {
                    // e is cast to String; any other type throws ClassCastException.
                    message = (String) outcome.e;
                }
                textView.setText(message);
                int color;
                if (sent) {
                    color = main.accentColor2;
                } else {
                    color = main.warningColor;
                }
                textView.setTextColor(color);
                // Buttons are re-enabled on both outcomes, so a failed send can be retried.
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                // After a failure the keyboard stays open over the email field.
                if (sent) {
                    main.hideKeyboard(editText);
                }
                return;
            }
            default: {
                MainActivity main = activity;
                TextView textView = this.statusView;
                androidx.fragment.app.a_2 outcome = this.result;
                View first = this.button1;
                View second = this.button2;
                View third = this.button3;
                View fourth = this.button4;
                EditText editText = this.emailField;
                boolean paused = MainActivity.previewsPaused;
                boolean sent = outcome.c;
                String message;
                if (sent) {
                    // Same flow as mode 0; only the success text differs.
                    message = "Verification email sent if the account exists.";
                } else {
                    message = (String) outcome.e;
                }
                textView.setText(message);
                int color;
                if (sent) {
                    color = main.accentColor2;
                } else {
                    color = main.warningColor;
                }
                textView.setTextColor(color);
                first.setEnabled(true);
                second.setEnabled(true);
                third.setEnabled(true);
                fourth.setEnabled(true);
                if (sent) {
                    main.hideKeyboard(editText);
                }
            }
        }
    }

    public ResetFormTask(MainActivity activity, TextView textView, androidx.fragment.app.a_2 result, Button button1, Button button2, Button button3, Button button4, EditText editText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.statusView = textView;
        this.result = result;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.emailField = editText;
    }
}

/*
 * Applies the result of a dialog form submission on the UI thread. Both modes re-enable the submit
 * button first, show the result's e text as a long toast when c is false and keep the dialog open,
 * and dismiss the dialog on success. Mode 0 then returns to sign-in when no session remains and
 * confirms the password change; other modes confirm a published notice.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.Toast;

public final class PasswordUpdateTask implements Runnable {
    public final int mode;
    public final androidx.fragment.app.a_2 result;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final Button button;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                Button button = this.button;
                androidx.fragment.app.a_2 outcome = this.result;
                Dialog shownDialog = this.dialog;
                boolean paused = MainActivity.previewsPaused;
                // Re-enabled before the outcome is checked, so the user can resubmit after a
                // failure.
                button.setEnabled(true);
                if (!outcome.c) {
                    Toast.makeText(main, (String) outcome.e, 1).show();
                    return;
                }
                shownDialog.dismiss();
                // Sign-in is shown only when the session is already gone; an existing session is
                // left as it is.
                if (main.session == null) {
                    main.showSignInScreen();
                }
                Toast.makeText(main, "Password updated. Sign in with your new password.", 1).show();
                return;
            }
            default: {
                MainActivity main = activity;
                Button button = this.button;
                androidx.fragment.app.a_2 outcome = this.result;
                Dialog shownDialog = this.dialog;
                boolean paused = MainActivity.previewsPaused;
                main.getClass();
                button.setEnabled(true);
                if (!outcome.c) {
                    Toast.makeText(main, (String) outcome.e, 1).show();
                    return;
                }
                shownDialog.dismiss();
                Toast.makeText(main, "Notice published.", 0).show();
            }
        }
    }

    public PasswordUpdateTask(MainActivity activity, Button button, androidx.fragment.app.a_2 result, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.result = result;
        this.dialog = dialog;
    }
}

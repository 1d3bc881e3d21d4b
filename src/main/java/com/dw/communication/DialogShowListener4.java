/*
 * Attaches click handlers to an alert dialog's buttons once the dialog is shown, since
 * AlertDialog.getButton returns the buttons only after show. Mode 0 gives the positive button a
 * handler that works with secure-store entries, a function, password inputs and a callback
 * dispatcher. Any other mode, which the MainActivity constructor sets, wires a test button and a
 * close button for a dialog with a model field, a user label and two spinners.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.Function;

public final class DialogShowListener4 implements DialogInterface.OnShowListener {
        /**
         * The fields are untyped and reused: the first constructor stores the activity in
         * activity, while the second stores the activity in items and the options array in
         * activity.
         */
        public final Object items;
        public final Object extra;
        public final Object activity;
        public final Object spinner;
        public final int mode;
        public final Object inputs;
        public final View label;
        public final AlertDialog dialog;

        public DialogShowListener4(AlertDialog dialog, SecureStore[] options, Activity activity, Function values, EditText[] statusText, LinearLayout passwords, CallbackDispatcher progress) {
            super();
            this.mode = 0;
            this.dialog = dialog;
            this.items = options;
            this.activity = activity;
            this.spinner = values;
            this.inputs = statusText;
            this.label = passwords;
            this.extra = progress;
        }

        public DialogShowListener4(MainActivity activity, AlertDialog dialog, String[] options, Spinner values, EditText statusText, TextView username, Spinner progress) {
            super();
            this.mode = 1;
            this.items = activity;
            this.dialog = dialog;
            this.activity = options;
            this.spinner = values;
            this.inputs = statusText;
            this.label = username;
            this.extra = progress;
        }

        @Override
        public final void onShow(DialogInterface d) {
    switch(mode) {
        case 0: {
            final AlertDialog dialog = this.dialog;
            final SecureStore[] handles = (SecureStore[]) items;
            final Activity activity = (Activity) this.activity;
            final Function values = (Function) this.spinner;
            final EditText[] statusText = (EditText[]) inputs;
            final LinearLayout passwords = (LinearLayout) label;
            final CallbackDispatcher progress = (CallbackDispatcher) extra;
            // -1 is DialogInterface.BUTTON_POSITIVE; setting its listener after show replaces the
            // builder's handler, so a tap runs this listener instead of closing the dialog.
            android.widget.Button okButton = dialog.getButton(-1);
            okButton.setOnClickListener(new ActionClickListener8(handles, activity, values, statusText, passwords, progress, dialog, 0));
            return;
        }
        default: {
        final MainActivity a = (MainActivity) items;
        final AlertDialog dialog = this.dialog;
        final String[] options = (String[]) this.activity;
        final Spinner spinner = (Spinner) this.spinner;
        final EditText model = (EditText) inputs;
        final TextView user = (TextView) label;
        final Spinner lang = (Spinner) this.extra;
        boolean unUsed = MainActivity.previewsPaused;
        final Button testButton = (Button) dialog.getButton(-1);
        // -3 is DialogInterface.BUTTON_NEUTRAL; it starts disabled and is also handed to the test
        // button's listener.
        final Button closeButton = (Button) dialog.getButton(-3);
        closeButton.setEnabled(false);
        // Both listeners get the same options array and spinner, so both work from the same
        // selection.
        closeButton.setOnClickListener(new SpinnerValueClickListener(a, options, spinner, 1));
        testButton.setOnClickListener(new ConfirmButtonListener(a, model, (Object) testButton, (Object) user, (Object) lang, (View) spinner, (Object) options, (Object) closeButton, 6));
            }
        }
	  }
	}

/*
 * One click listener serves several dialogs, and a mode number chooses what a tap does: validate
 * and submit a new-company form, start a voice-sample recording, confirm the rejection of a join
 * request, or run a test translation. The ten Object and View fields are reused across modes, so
 * each branch of onClick casts them back to the types its constructor stored. Modes 1 and 3 have
 * their own constructors, and modes 0 and 2 come only through the general constructor. Mode 3,
 * like any value above 2, runs the default branch.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import util.StringFormatter;

public final class DialogButtonClick implements View.OnClickListener {
        /**
         * Field names fit the company form only; in the other modes they hold unrelated widgets,
         * arrays or tasks, matched by position to the constructor that filled them.
         */
        public final Object nameField;
        public final Object handleField;
        public final View emailField;
        public final View submitButton;
        public final Object task;
public final int mode;
        public final Object displayField;
        public final KeyEvent.Callback dialog;
        public final Object websiteField;
        public final MainActivity activity;

        /**
         * Voice-sample setup, mode 1: the record button goes to submitButton, the status text to
         * nameField, the consent box to handleField, and the close button to dialog.
         */
        public DialogButtonClick(MainActivity a, Button recordButton, TextView status, CheckBox consent, Spinner speaker, TextView remaining, Button testButton, Button closeButton, DeferredUiTask2 progress) {
            super();
            this.mode = 1;
            this.activity = a;
            this.submitButton = recordButton;
            this.nameField = status;
            this.handleField = consent;
            this.displayField = speaker;
            this.websiteField = remaining;
            this.emailField = testButton;
            this.dialog = closeButton;
            this.task = progress;
        }

        /**
         * General form where the caller sets the mode and must pass values whose runtime types
         * match the casts in that mode's branch, or onClick throws ClassCastException.
         */
        public DialogButtonClick(MainActivity activity, Object name, Object handle, Object display, Object website, View email, TextView statusText, KeyEvent.Callback dialog, Object passwordField, int mode) {
            this.mode = mode; this.activity = activity; this.nameField = name; this.handleField = handle; this.displayField = display; this.websiteField = website; this.emailField = email; this.submitButton = statusText; this.dialog = dialog; this.task = passwordField;
        }


        /**
         * Translation test setup, mode 3, which onClick handles in its default branch; each string
         * array runs parallel to the items of its spinner, source or target.
         */
        public DialogButtonClick(AlertDialog dialog, EditText inputText, ProgressBar progress, Spinner source, Spinner target, TextView status, MainActivity activity, String[] sourceValues, String[] targetValues) {
            super();
            this.mode = 3;
            this.activity = activity;
            this.nameField = inputText;
            this.handleField = sourceValues;
            this.displayField = source;
            this.websiteField = targetValues;
            this.emailField = target;
            this.submitButton = progress;
            this.task = status;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
    switch(mode) {
        case 0: {
            final MainActivity a = activity;
            final EditText inputText = (EditText) nameField, localAddress = (EditText) handleField, abuseContact = (EditText) displayField, website = (EditText) websiteField, publicApiKey = (EditText) emailField;
            final Button createButton = (Button) submitButton;
            final AlertDialog dialog = (AlertDialog) this.dialog;
            final byte[][] countryPreset = (byte[][]) task;
            boolean unUsed = MainActivity.previewsPaused;
            final String shortName = StringFormatter.textOf(inputText);
            String domainName = localAddress.getText().toString();
            String adminEmail;
            if (domainName == null) adminEmail = "";
            else adminEmail = domainName.trim().toLowerCase(Locale.ROOT);
            while (adminEmail.startsWith("@")) adminEmail = adminEmail.substring(1);
            final String longName = StringFormatter.textOf(abuseContact), homepage = StringFormatter.textOf(website), discoveryKey = AccountStore.normalizeKey(publicApiKey.getText().toString());
            // The checks run in order and stop at the first failure, which puts an error on that
            // one field and leaves the button and dialog untouched; nothing is submitted until all
            // four pass.
            if (shortName.length() < 2) {
                inputText.setError(a.translate("Enter a company name."));
            } else if (!adminEmail.matches("[a-z0-9][a-z0-9._-]{2,29}")) {
                localAddress.setError(a.translate("Use 3 to 30 letters, numbers, dots, dashes, or underscores."));
            } else if (!homepage.isEmpty() && !homepage.startsWith("https://") && !homepage.startsWith("http://")) {
                website.setError(a.translate("Website must begin with http:// or https://"));
            } else if (!discoveryKey.contains("@")) {
                publicApiKey.setError(a.translate("Enter a valid email."));
            } else {
                // The button is disabled, dimmed and relabelled before any work starts, so a
                // second tap cannot submit the form twice.
                createButton.setEnabled(false);
                createButton.setAlpha(0.65f);
                createButton.setText(a.translate("Creating..."));
                // In preview mode no request is made: the dialog closes and a local approved
                // record built from the entered names is opened directly.
                if (a.previewMode) {
                    ApprovalRecord preview = new ApprovalRecord("preview-new-company", "company-preview-new-chat", shortName, adminEmail, longName, "", false, true, 1, "approved", 0);
                    dialog.dismiss();
                    a.openCompany(preview, null);
                } else {
                    Session ownerSession = a.activeSession;
                    // Registration runs on a named background thread; the task receives the
                    // session, the country preset arrays, the button and the dialog along with the
                    // entered values.
                    new Thread(new DeferredUiTask2(a, countryPreset, ownerSession, createButton, shortName, adminEmail, longName, homepage, discoveryKey, dialog), "dw-company-register").start();
                }
            }
            return;
        }
        case 1: {
            final MainActivity a = activity;
            final Button stopOrRecord = (Button) submitButton;
            final TextView nameField = (TextView) this.nameField;
            final CheckBox permissionBox = (CheckBox) handleField;
            final Spinner languageSpinner = (Spinner) displayField;
            final TextView statusText = (TextView) websiteField;
            final Button listenButton = (Button) emailField;
            final Button closeButton = (Button) dialog;
            final DeferredUiTask2 finishAndCreate = (DeferredUiTask2) task;
            AudioFocusHelper recorder = a.database;
            // A tap while the recording has lost focus ends that recording: the flag is set, the
            // button is disabled and the status reads as finishing, and no new recording starts.
            if (recorder != null && recorder.focusLost) {
                a.database.closedFlag.set(true);
                MainActivity.setButtonEnabled(stopOrRecord, false);
                nameField.setText(a.translate("Finishing voice sample..."));
                return;
            }
            // If the consent box is not ticked, only a message is shown.
            if (!permissionBox.isChecked()) {
                StringFormatter.showMessage(a, "Confirm that you have permission to use this voice.", a, 1);
                return;
            }
            ActivityActionTask recorderAction = new ActivityActionTask(a, languageSpinner, statusText, nameField, stopOrRecord, listenButton, closeButton, finishAndCreate, 5);
            // If microphone access is missing, the recording action is parked on the activity and
            // the permission is requested with code 4120; otherwise the action runs at once.
            if (a.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                a.pendingAudioAction = recorderAction;
                a.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 4120);
            } else {
                recorderAction.run();
            }
            return;
        }
        case 2: {
            final MainActivity a = activity;
            final String targetId = (String) nameField;
            final Conversation2 conversation = (Conversation2) handleField;
            final NameRecord rule = (NameRecord) displayField;
            final ArrayList<NameRecord> catchAllRules = (ArrayList<NameRecord>) websiteField;
            final LinearLayout emailRulesBox = (LinearLayout) emailField;
            final TextView statusLabel = (TextView) submitButton;
            final ImageButton allowButton = (ImageButton) dialog;
            final ImageButton rejectButton = (ImageButton) task;
            boolean unUsed = MainActivity.previewsPaused;
            // Asks for confirmation first; only the Reject button passes the conversation, rule,
            // rule list and row widgets on to the listener that carries out the rejection, while
            // Cancel does nothing.
            new AlertDialog.Builder(a).setTitle(a.translate("Reject join request?")).setMessage(targetId).setNegativeButton(a.translate("Cancel"), null).setPositiveButton(a.translate("Reject"), new ReviewJoinClickListener(a, conversation, rule, catchAllRules, emailRulesBox, statusLabel, allowButton, rejectButton)).show();
            return;
        }
        default: {
            final MainActivity a = activity;
            final EditText inputText = (EditText) nameField;
            final String[] sourceValues = (String[]) handleField, targetValues = (String[]) websiteField;
            final Spinner source = (Spinner) displayField, target = (Spinner) emailField;
            final ProgressBar progress = (ProgressBar) submitButton;
            final TextView status = (TextView) task;
            final AlertDialog dialog = (AlertDialog) this.dialog;
            boolean unUsed = MainActivity.previewsPaused;
            final String text = StringFormatter.textOf(inputText);
            // An empty input only marks the field with an error.
            if (text.isEmpty()) {
                inputText.setError(a.translate("Enter text to translate."));
            } else {
                // A spinner with no selection reports -1, which Math.max turns into index 0, the
                // first language value.
                String sourceLanguage = sourceValues[Math.max(0, source.getSelectedItemPosition())];
                final String remoteEngine = targetValues[Math.max(0, target.getSelectedItemPosition())];
                progress.setVisibility(View.VISIBLE);
                status.setText(a.translate("Loading the local model. The first translation may take longer."));
                // The positive button is disabled before the translation starts; the callback
                // receives the progress bar, dialog and status text.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                TranslationEngine engine = a.translationEngine;
                TranslationCallback callback = new TranslationCallback(a, progress, dialog, status, 2);
                engine.translateInternal(text, sourceLanguage, remoteEngine, "Premium model test", true, CommunicatorUtils.normalizeTranslationMode("premium"), true, null, true, callback);
            }
        }
        }
	  }
	}

/*
 * Handles a button press in one of two dialogs, chosen by `kind`. Kind 0 turns the feedback form
 * into a support email. It attaches an optional diagnostics file through a content URI, and if no
 * email app can take it, it falls back to the clipboard. Any other kind takes the language picked
 * for a form, copies the form, gathers its visible strings and starts translating them behind a
 * progress dialog. A token is checked at each step, so a replaced form is abandoned.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import chat.ChatKey;
import util.StringFormatter;

public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    public MultiActionDialogListener(MainActivity activity, Object arg1, Object arg2,
                                     Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void onClick(DialogInterface D, int which) {
        switch (kind) {
            case 0: {
                MainActivity act = this.activity;
                Spinner categorySpinner = (android.widget.Spinner) this.arg1;
                EditText subjectInput = (android.widget.EditText) this.arg2;
                EditText messageInput = (android.widget.EditText) this.arg3;
                CheckBox diagnosticsCheckbox = (android.widget.CheckBox) this.arg4;
                // Spinner position 1 means a feature request; every other position, including 0,
                // is filed as support.
                String selectedCategory = categorySpinner.getSelectedItemPosition() == 1 ? "Feature request" : "Support";
                String subject = subjectInput.getText().toString();
                String message = messageInput.getText().toString();
                boolean includeDiagnostics = diagnosticsCheckbox.isChecked();
                act.resetState();
                String safeApp = CommunicatorUtils.sanitizeOrDefault("Eagle Communicator", "Eagle Communicator");
                String safeCategory = CommunicatorUtils.sanitizeOrDefault(selectedCategory, "Support");
                String safeSubject = CommunicatorUtils.sanitizeOrDefault(subject, "");
                // With an empty sanitized subject the result is "app - category"; a subject of
                // "Crash" gives "app - Support - Crash".
                String emailSubject = safeSubject.isEmpty()
                        ? UtilityHelpers.concatThree(safeApp, " - ", safeCategory)
                        : safeApp + " - " + safeCategory + " - " + safeSubject;
                String deviceInfo = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                        + " / Android " + android.os.Build.VERSION.SDK_INT;
                // Diagnostics are gathered only when the box is ticked and a translation manager
                // exists; otherwise the string is empty and no file is written.
                String diagnostics = includeDiagnostics && act.translationManager != null
                        ? act.translationManager.usageLogger.dumpDiagnostics()
                        : "";
                // The visible email body always gets an empty diagnostics section. The full
                // diagnostics go only into the attached file.
                String body = CommunicatorUtils.buildFeedbackReport(message, act.appVersionLabel(),
                        deviceInfo, "");
                File diagnosticsFile = null;
                if (!diagnostics.trim().isEmpty()) {
                    String diagnosticsBody = CommunicatorUtils.buildFeedbackReport(message,
                            act.appVersionLabel(), deviceInfo, diagnostics);
                    try {
                        // Diagnostics files go into a cache subfolder, named with the current
                        // milliseconds so repeated reports do not overwrite each other.
                        File dir = new File(act.getCacheDir(), "dw-support");
                        if (dir.exists() || dir.mkdirs()) {
                            diagnosticsFile = new File(dir,
                                    "dw-diagnostics-" + System.currentTimeMillis() + ".txt");
                            try (FileOutputStream output = new FileOutputStream(diagnosticsFile, false)) {
                                output.write(diagnosticsBody.getBytes(StandardCharsets.UTF_8));
                                // Syncing forces the bytes to disk before another app is handed
                                // the file to read.
                                output.getFD().sync();
                            }
                        }
                    } catch (Exception ignored) {
                        StringFormatter.showToast(act,
                                "Diagnostics could not be attached. You can still send the email.",
                                act, 1);
                        // Any failure while writing drops the attachment, so the mailto path below
                        // is used instead of sending a partial file.
                        diagnosticsFile = null;
                    }
                }
                Intent intent;
                if (diagnosticsFile != null) {
                    // The authority built here must match the file provider the app declares, or
                    // this call throws.
                    Uri attachmentUri = FileProvider.getUriForFile(act,
                            act.getPackageName() + ".files", diagnosticsFile);
                    // A send intent carrying a stream needs the read grant flag so the receiving
                    // app can open the content URI.
                    intent = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"})
                            .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                            .putExtra(Intent.EXTRA_TEXT, body)
                            .putExtra(Intent.EXTRA_STREAM, attachmentUri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Clip data carries the URI as well, so the read grant still reaches the app
                    // chosen through the chooser.
                    intent.setClipData(ClipData.newRawUri(act.localize("DW diagnostics"), attachmentUri));
                } else {
                    // Without an attachment a mailto `SENDTO` intent is used, which limits the
                    // chooser to email apps.
                    intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@mail.example", null))
                            .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                            .putExtra(Intent.EXTRA_TEXT, body);
                }
                // If no app can take the intent or starting it is refused, the address, subject
                // and body are copied to the clipboard instead.
                try {
                    act.startActivity(Intent.createChooser(intent,
                            act.localize("Email support")));
                } catch (ActivityNotFoundException | SecurityException ignored) {
                    ClipboardManager clipboard = (ClipboardManager) act.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    String notice;
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(act.localize("Support request"),
                                "support@mail.example\n" + emailSubject + "\n\n" + body));
                        notice = "No email app is available. The support request was copied.";
                    } else {
                        notice = "No email app is available.";
                    }
                    StringFormatter.showToast(act, notice, act, 1);
                }
                return;
            }
            default: {
                MainActivity act = this.activity;
                ChatKey token = (ChatKey) this.arg1;
                String[] languageLabels = (String[]) this.arg2;
                JSONObject formJson = (JSONObject) this.arg3;
                JSONObject formState = (JSONObject) this.arg4;
                // The language picker is dismissed first, whether or not the translation goes
                // ahead.
                D.dismiss();
                // A negative `which` is a dialog button rather than a list item, so only indexes
                // inside the label array choose a language.
                if (MainActivity.isTokenActive(token) && which >= 0 && which < languageLabels.length) {
                    String targetLanguage = TranslationEngine.canonicalLanguage(languageLabels[which]);
                    if (MainActivity.isTokenActive(token)) {
                        try {
                            // A JSON round trip makes a deep copy, so translation edits the copy
                            // and `formJson` stays untranslated for the fallback below.
                            JSONObject formCopy = new JSONObject(formJson.toString());
                            JSONObject form = formCopy.optJSONObject("form");
                            if (form != null) {
                                // Gather every user-visible string of the form for translation.
                                ArrayList texts = new ArrayList<>();
                                MainActivity.collectText(texts, form, "title");
                                MainActivity.collectText(texts, form, "description");
                                JSONArray questions = form.optJSONArray("questions");
                                if (questions != null) {
                                    for (int q = 0; q < questions.length(); q++) {
                                        JSONObject question = questions.optJSONObject(q);
                                        if (question != null) {
                                            MainActivity.collectText(texts, question, "prompt");
                                            JSONArray options = question.optJSONArray("options");
                                            if (options != null) {
                                                for (int o = 0; o < options.length(); o++) {
                                                    JSONObject option = options.optJSONObject(o);
                                                    if (option != null) {
                                                        MainActivity.collectText(texts, option, "label");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // If the form has no strings to translate, the copy is shown right
                                // away without a progress dialog.
                                if (texts.isEmpty()) {
                                    act.showFormDialog(formCopy, formState, token);
                                } else {
                                    LinearLayout layout = act.createDialogLayout();
                                    layout.setGravity(Gravity.CENTER_VERTICAL);
                                    layout.setPadding(act.dp(22), act.dp(18), act.dp(22), act.dp(18));
                                    layout.addView(new ProgressBar(act),
                                            new LinearLayout.LayoutParams(act.dp(30), act.dp(30)));
                                    TextView label = act.createLabel(act.localize("Translating form") + " \u00b7 "
                                            + Localizer.translate(targetLanguage, act.session.getInterfaceLanguage()),
                                            13, act.textColor, 1);
                                    label.setPadding(act.dp(12), 0, 0, 0);
                                    layout.addView(label, new LinearLayout.LayoutParams(0,
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                                    AlertDialog progressDialog = new AlertDialog.Builder(act).setView(layout).create();
                                    // The progress dialog cannot be cancelled, so it stays up
                                    // until the translation flow bound to the token deals with it.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    act.bindDialogToToken(progressDialog, token, new ServiceTaskRunnable(texts, 19));
                                    // Translation starts from the first collected string, index 0,
                                    // and carries along the copy, the form state, the dialog and
                                    // the token.
                                    act.translateFormStrings(texts, 0, targetLanguage, formCopy, formState,
                                            progressDialog, token);
                                }
                            }
                        } catch (Exception e) {
                            // If setup throws while the token is still current, the untranslated
                            // original form is shown after a toast.
                            if (MainActivity.isTokenActive(token)) {
                                Toast.makeText(act, "Form translation could not start.", Toast.LENGTH_LONG).show();
                                act.showFormDialog(formJson, formState, token);
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}

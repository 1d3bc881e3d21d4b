/*
 * Runs one of many unrelated UI actions when a view is clicked, chosen by the integer action fixed
 * at construction. Each constructor stores up to three arguments in first, second and third, and
 * onClick casts them back to the types the chosen branch expects, so an action number paired with
 * the wrong argument types throws ClassCastException on the first click. The branches cover date
 * picking, text insertion, language swapping, confirmation dialogs, pack downloads, grammar
 * checks, voice samples, sharing and call launching, and many of them hand off to methods on the
 * activity held in first. Any action outside 0 to 28 falls through to the onboarding offline-set
 * dialog.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

import async.ServiceRegistry;
import langid.LanguageIdentifier;
import langoptions.IdentifierOptions;
import app.remote.BackendClient;
import app.webview.PackTask;
import com.dw.communication.UiStyles;

/**
 * One listener type serves every action. The branch is fixed when the listener is built and cannot
 * change afterwards, because all four fields are final.
 */
public final class RemoveClickListener
implements android.view.View.OnClickListener {
    /**
     * Selects the branch in onClick. Cases 0 to 28 each have their own branch, and every other
     * value reaches the default branch.
     */
    public final int action;
    /**
     * The meaning and type of first, second and third depend on action. For example, action 5
     * reads them as activity, dialog and request, while action 6 ignores first altogether.
     */
    public final Object third;
    public final Object first;
    public final Object second;

    /**
     * Fixes action 4. The arguments land in the fields in a different order from the parameter
     * list: the text view goes to third and the operator to first, which matches how case 4 reads
     * them back.
     */
    public RemoveClickListener(TextView textView, UnaryOperator operator, SummaryLookupRunner summaryLookupRunner) {
        this.action = 4;
        this.third = textView;
        this.first = operator;
        this.second = summaryLookupRunner;
    }

    /**
     * Fixes action 11. The activity argument is not stored; case 11 only needs the two spinners
     * and the adapter.
     */
    public RemoveClickListener(MainActivity mainActivity, Spinner spinner, Spinner spinner2, ChatListAdapter chatListAdapter) {
        this.action = 11;
        this.first = spinner;
        this.second = spinner2;
        this.third = chatListAdapter;
    }

    /**
     * General constructor: the caller supplies the action number and must pass arguments whose
     * types match what that branch casts to.
     */
    public RemoveClickListener(Object object, Object object2, Object object3, int n) {
        this.action = n;
        this.first = object;
        this.second = object2;
        this.third = object3;
    }

    @Override
    public final void onClick(View view) {
        // Used only by case 11, as the fallback target language after a swap.
        String english = "English";
        // Stays empty unless case 26 finds a non-null review reason. An empty reason matches none
        // of the keywords and so gets the generic explanation.
        String reason = "";
        switch (this.action) {
            case 0: {
                ReminderDialog holder = (ReminderDialog) this.first;
                ZonedDateTime[] times = (ZonedDateTime[]) this.second;
                TextView field = (TextView) this.third;
                // Only the first element of the array seeds the picker. The whole array goes to
                // the listener so it can write the chosen date back into that shared slot.
                ZonedDateTime time = times[0];
                MainActivity activity = holder.activity;
                DateSetTimePickerListener listener = new DateSetTimePickerListener(holder, times, time, field);
                int year = time.getYear();
                // DatePickerDialog takes zero-based months, while ZonedDateTime months run from 1
                // to 12. For example, March has getMonthValue 3 and is passed as 2.
                int month = time.getMonthValue() - 1;
                int dayOfMonth = time.getDayOfMonth();
                new DatePickerDialog(activity, listener, year, month, dayOfMonth).show();
                return;
            }
            case 1: {
                ((ReminderDialog) this.first).load((String) this.second, (JSONObject) this.third);
                return;
            }
            case 2: {
                DocumentRecoveryActivity activity = (DocumentRecoveryActivity) this.first;
                String path = (String) this.second;
                String name = (String) this.third;
                // Path and name are stored even when the task does not start, so a later run can
                // read them.
                activity.recoveryPath = path;
                activity.recoveryName = name;
                // The recovery task starts only when the activity already holds a recovery file
                // and the path is non-null. Otherwise the click only records the values.
                if (activity.recoveryFile != null && path != null) {
                    activity.runTask(new RecoveryTask(activity, 3));
                }
                return;
            }
            case 3: {
                JatayuSettingsActivity activity = (JatayuSettingsActivity) this.first;
                ChatTarget target = (ChatTarget) this.second;
                File directory = (File) this.third;
                // Only targets of type chat or forms have pack files to delete. Other types do
                // nothing, and the screen is not refreshed.
                if ("chat".equals(target.type) || "forms".equals(target.type)) {
                    JatayuSettings pack = JsonUtils.modelPackFor(target.id);
                    File modelFile = CommunicatorUtils.modelFile(directory, pack);
                    File partialFile = CommunicatorUtils.partialFileFor(directory, pack);
                    // The results of both deletes are ignored. The pack list and the usage figure
                    // are redrawn afterwards, so whatever is left on disk is shown.
                    modelFile.delete();
                    partialFile.delete();
                    activity.renderPacks();
                    activity.updateUsage();
                }
                return;
            }
            case 4: {
                TextView statusView = (TextView) this.third;
                UnaryOperator operator = (UnaryOperator) this.first;
                SummaryLookupRunner runner = (SummaryLookupRunner) this.second;
                // The status line is made visible before the text is set, so the starting message
                // appears even if it was hidden.
                statusView.setVisibility(0);
                statusView.setText((CharSequence) operator.apply("Starting the download\u2026"));
                Context context = runner.activity;
                // If reading the preference throws, this default of true is kept and the download
                // is limited to Wi-Fi.
                boolean wifiOnly = true;
                try {
                    wifiOnly = context.getSharedPreferences("eagle_jatayu_settings", 0).getBoolean("wifi_only", true);
                } catch (Exception e) {
                    // keep the Wi-Fi-only default
                }
                String message = PackDownloader.startPackDownload(context, JsonUtils.defaultPack, wifiOnly);
                // startPackDownload may return null or an empty string. Neither is shown. Any
                // other message is passed through the runner's formatter before the toast.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(context, (CharSequence) runner.formatter.apply(message), 1).show();
                }
                return;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) this.first;
                AlertDialog alertDialog = (AlertDialog) this.second;
                ContactRequest contactRequest = (ContactRequest) this.third;
                // The dialog is closed before the request is removed, so the removal runs with the
                // dialog already gone.
                alertDialog.dismiss();
                mainActivity.removeRequest(contactRequest);
                return;
            }
            case 6: {
                EditText editText = (EditText) this.second;
                String insertion = (String) this.third;
                Editable text = editText.getText();
                // Both selection ends are clamped to the range from 0 to the text length. A
                // missing selection, reported as -1, becomes 0, and a stale index past the end
                // becomes the length.
                int start = Math.max(0, Math.min(editText.getSelectionStart(), text.length()));
                int end = Math.max(0, Math.min(editText.getSelectionEnd(), text.length()));
                // A backwards selection is put in order. For example, start 5 and end 2 on four
                // characters clamp to 4 and 2, then swap to 2 and 4.
                if (start > end) {
                    int swap = end;
                    end = start;
                    start = swap;
                }
                text.replace(start, end, insertion);
                // The cursor lands just after the inserted text. In the example above, inserting
                // "ab" over range 2 to 4 puts the cursor at 2 + 2 = 4.
                editText.setSelection(insertion.length() + start);
                return;
            }
            case 7: {
                MainActivity mainActivity = (MainActivity) this.first;
                Button button = (Button) this.second;
                TextView textView = (TextView) this.third;
                String language = TranslationEngine.canonicalLanguage(mainActivity.session.getTranslationLanguage());
                // Translating English into English would test nothing, so an English setting
                // switches the test target to Chinese. Any other language is used as it is.
                String targetLanguage = "English".equalsIgnoreCase(language) ? "Chinese" : language;
                // The button stays disabled while the test runs. VoiceCheckCallback receives the
                // button, the status view and the start time to report the outcome.
                button.setEnabled(false);
                button.setText(mainActivity.localize("Testing"));
                textView.setText(mainActivity.localize("Testing the automatic translation flow..."));
                long startedAt = System.currentTimeMillis();
                mainActivity.translationManager.translateInternal("Please confirm the meeting time.", "English", targetLanguage, "", true, null, false, null, false,
                        new VoiceCheckCallback(mainActivity, button, textView, startedAt, targetLanguage));
                return;
            }
            case 8: {
                MainActivity mainActivity = (MainActivity) this.first;
                String title = (String) this.second;
                ArrayList lines = (ArrayList) this.third;
                // Each element of lines becomes its own line in the message. An empty list gives
                // an empty message under the title.
                new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(String.join("\n", lines))
                        .setPositiveButton(mainActivity.localize("Done"), null).show();
                return;
            }
            case 9: {
                MainActivity mainActivity = (MainActivity) this.first;
                Spinner sourceSpinner = (Spinner) this.second;
                Spinner targetSpinner = (Spinner) this.third;
                LinearLayout layout = mainActivity.createColumnLayout();
                layout.setPadding(mainActivity.dpToPx(18), mainActivity.dpToPx(4), mainActivity.dpToPx(18), 0);
                EditText input = mainActivity.createTextInput("Type or paste a message");
                input.setMinLines(3);
                input.setMaxLines(6);
                input.setGravity(8388659);
                int inputHeight = mainActivity.dpToPx(112);
                layout.addView(input, new LinearLayout.LayoutParams(-1, inputHeight));
                TextView output = mainActivity.createTextView(mainActivity.localize("Translation will appear here"), 16, mainActivity.mutedColor, 0);
                output.setPadding(mainActivity.dpToPx(3), mainActivity.dpToPx(14), mainActivity.dpToPx(3), mainActivity.dpToPx(8));
                util.StringFormatter.addRow(-1, -2, layout, output);
                // A one-element array serves as a mutable holder, so DialogShowListener4 can keep
                // and update the last text between events.
                String[] lastText = {""};
                AlertDialog dialog = util.StringFormatter.createAlertDialog(mainActivity, "Translate",
                        util.StringFormatter.withTitledView(mainActivity, "Type instead", new AlertDialog.Builder(mainActivity), layout)
                        .setNegativeButton(mainActivity.localize("Close"), null).setNeutralButton(mainActivity.localize("Voice note"), null), null);
                DialogShowListener4 showListener = new DialogShowListener4(mainActivity, dialog, lastText, targetSpinner, input, output, sourceSpinner);
                // The show listener must be set before show() is called, or the first show event
                // would be missed.
                dialog.setOnShowListener(showListener);
                dialog.show();
                return;
            }
            case 10: {
                MainActivity mainActivity = (MainActivity) this.first;
                boolean[] enabled = (boolean[]) this.second;
                ContactListUpdater contactListUpdater = (ContactListUpdater) this.third;
                // The flag is flipped inside the shared array, so every holder of the array,
                // including the next click, sees the new value. The new value is then written to
                // preferences, applied to the call service and reflected in the contact list.
                boolean value = enabled[0] ^= true;
                util.StringFormatter.putBoolean((SharedPreferences) mainActivity.session.preferences, "spoken_translation", value);
                mainActivity.callService.setSpokenTranslation(enabled[0]);
                contactListUpdater.run();
                return;
            }
            case 11: {
                Spinner sourceSpinner = (Spinner) this.first;
                Spinner targetSpinner = (Spinner) this.second;
                ChatListAdapter chatListAdapter = (ChatListAdapter) this.third;
                String source = String.valueOf(sourceSpinner.getSelectedItem());
                String target = String.valueOf(targetSpinner.getSelectedItem());
                // When the source is Auto, there is no concrete language to move into the target.
                // Instead the old target becomes the source, and the target becomes Chinese if
                // that old target was English, or English otherwise. For example, Auto to English
                // becomes English to Chinese, and Auto to French becomes French to English.
                if ("Auto".equalsIgnoreCase(source)) {
                    MainActivity.selectSpinnerItem(sourceSpinner, target);
                    MainActivity.selectSpinnerItem(targetSpinner, "English".equalsIgnoreCase(target) ? "Chinese" : english);
                } else {
                    // With two concrete languages the pair just swaps. For example, French to
                    // German becomes German to French.
                    MainActivity.selectSpinnerItem(sourceSpinner, target);
                    MainActivity.selectSpinnerItem(targetSpinner, source);
                }
                // Runs after the spinners change, so it sees the swapped pair.
                chatListAdapter.run();
                return;
            }
            case 12: {
                MainActivity mainActivity = (MainActivity) this.first;
                boolean[] sent = (boolean[]) this.second;
                AlertDialog alertDialog = (AlertDialog) this.third;
                File recording = mainActivity.photoFile;
                // A voice note is sent only if a recording file exists on disk and is not empty.
                // Otherwise the user is told to record first and the dialog stays open.
                if (recording != null && recording.exists() && mainActivity.photoFile.length() != 0L) {
                    // Marks the note as sent in the shared array before the dialog closes.
                    sent[0] = true;
                    File voiceFile = mainActivity.photoFile;
                    // Durations below one second are raised to 1000 ms. For example, a stored 400
                    // ms is sent as 1000 ms.
                    long duration = Math.max(1000L, mainActivity.lastSyncTime3);
                    // The file reference is cleared before sending, so a second tap finds no
                    // recording and only shows the toast.
                    mainActivity.photoFile = null;
                    alertDialog.dismiss();
                    mainActivity.sendVoiceNote(mainActivity.currentChat, voiceFile, duration, "audio/mp4", "Voice note");
                } else {
                    Toast.makeText(mainActivity, "Record a voice note first.", 0).show();
                }
                return;
            }
            case 13: {
                MainActivity mainActivity = (MainActivity) this.first;
                AlertDialog[] dialogs = (AlertDialog[]) this.second;
                Conversation2 conversation = (Conversation2) this.third;
                // The array slot may still be null if no dialog has been stored in it yet, which
                // is why the dismiss is guarded.
                Dialog dialog = dialogs[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The screen state is reset before the conversation is shown.
                mainActivity.screenState = 0;
                mainActivity.showConversation(conversation, false);
                return;
            }
            case 14: {
                MainActivity mainActivity = (MainActivity) this.first;
                EditText editText = (EditText) this.second;
                Payload[] languageInfos = (Payload[]) this.third;
                Payload previous = languageInfos[0];
                Payload analysis = AppPrefs.correctEnglishText(editText.getText().toString());
                String id = analysis.id;
                String body = analysis.body;
                // A suggestion is shown only when the result's body differs from its id, a
                // previous result exists, and that previous result has the same id as this one. In
                // every other case the toast reports the text as clear.
                if (!id.equals(body) && previous != null && id.equals(previous.id)) {
                    TextView suggestion = mainActivity.createTextView(body, 15, mainActivity.accentColor, 0);
                    suggestion.setTextIsSelectable(true);
                    suggestion.setPadding(mainActivity.dpToPx(14), mainActivity.dpToPx(12), mainActivity.dpToPx(14), mainActivity.dpToPx(12));
                    suggestion.setBackground(mainActivity.createRoundedBackground(mainActivity.surfaceColor, mainActivity.dpToPx(10), 0, 0));
                    LinearLayout layout = mainActivity.createColumnLayout();
                    layout.setPadding(mainActivity.dpToPx(18), mainActivity.dpToPx(8), mainActivity.dpToPx(18), 0);
                    layout.addView(suggestion, new LinearLayout.LayoutParams(-1, -2));
                    util.StringFormatter.withTitledView(mainActivity, "Writing suggestion", new AlertDialog.Builder(mainActivity), layout)
                            .setPositiveButton(mainActivity.localize("Apply"), new ApplyCallback(editText, analysis, 12))
                            .setNegativeButton(mainActivity.localize("Keep original"), null).show();
                } else {
                    util.StringFormatter.showToast(mainActivity, "Writing looks clear", mainActivity, 0);
                }
                return;
            }
            case 15: {
                ChatPanel chatPanel = (ChatPanel) this.first;
                ActionClickListener actionClickListener = (ActionClickListener) this.second;
                ImageButton imageButton = (ImageButton) this.third;
                // Built up front because the no-check path runs it at once, and the check path
                // stores it on the panel for later.
                DispatchRunnable onApplied = new DispatchRunnable(actionClickListener, imageButton, 9);
                EditText input = chatPanel.input;
                // A tap while a check is already active does nothing at all. It neither restarts
                // the check nor applies anything.
                if (!chatPanel.active) {
                    // The check runs only when the panel's handler allows it and the input has
                    // between 1 and 600 characters. Empty or longer text skips straight to
                    // onApplied.
                    if (chatPanel.handler.getAsBoolean() && input.length() != 0 && input.length() <= 600) {
                        chatPanel.baseText = input.getText().toString();
                        chatPanel.lastKey = (String) chatPanel.currentTextSupplier.get();
                        chatPanel.onApplied = onApplied;
                        chatPanel.draftText = "";
                        chatPanel.active = true;
                        // Each check gets a new generation number. GrammarSuggestionConsumer
                        // carries it, so results from an older check can be told apart from the
                        // current one.
                        int generation = ++chatPanel.generation;
                        chatPanel.preview.setText("Checking grammar...");
                        chatPanel.acceptButton.setEnabled(false);
                        chatPanel.setVisibility(0);
                        LanguageDetector detector = (LanguageDetector) chatPanel.feedback.get();
                        chatPanel.session = detector;
                        String baseText = chatPanel.baseText;
                        List pendingTexts = (List) chatPanel.pendingTextSupplier.get();
                        GrammarSuggestionConsumer consumer = new GrammarSuggestionConsumer(chatPanel, generation);
                        MainThreadExecutor callbackExecutor = detector.resultListener;
                        // The detector's request id is bumped as well. The timeout consumer and
                        // the success callback carry this id, tying each result to the request it
                        // answers.
                        int requestId = detector.requestId + 1;
                        detector.requestId = requestId;
                        Context appContext = detector.appContext;
                        // On-device checking needs a capable device, at least one enabled language
                        // in the dw_nano_grammar preferences, memory headroom, and text of 600
                        // characters or less. If any of these fails, the consumer is given an
                        // empty result at once.
                        if (LanguageDetector.isDeviceCapable(appContext) && !appContext.getSharedPreferences("dw_nano_grammar", 0)
                                .getStringSet("enabled_languages", Collections.EMPTY_SET).isEmpty() && detector.hasMemoryHeadroom()
                                && baseText.length() <= 600) {
                            TimeoutAwareConsumer resultConsumer = new TimeoutAwareConsumer(detector, requestId, consumer, 1);
                            // The timeout task is also stored on the detector, so other code can
                            // find it while the request is still pending.
                            EmptyStringRunnable timeoutTask = (EmptyStringRunnable) (detector.timeoutRunnable = new EmptyStringRunnable(resultConsumer, 2));
                            // give up with an empty result if identification takes too long
                            detector.mainHandler.postDelayed(timeoutTask, 6000L);
                            try {
                                // The identifier created here is stored on the detector before
                                // identify runs. The success listener and the failure listener
                                // both deliver on the detector's result executor.
                                PackTask result = (detector.identifier = ((LanguageIdentifier) ServiceRegistry.get().getService(LanguageIdentifier.class)).create(IdentifierOptions.DEFAULT)).identify(baseText);
                                result.addSuccessListener(callbackExecutor, new GrammarCheckCallback(detector, requestId, baseText, resultConsumer, pendingTexts));
                                result.addFailureListener(callbackExecutor, new CallbackDispatcher(resultConsumer, 11));
                            } catch (RuntimeException | LinkageError e) {
                                resultConsumer.accept("");
                            }
                        } else {
                            consumer.accept("");
                        }
                    } else {
                        // Checking is skipped, so the follow-up action runs at once.
                        onApplied.run();
                    }
                }
                return;
            }
            case 16: {
                MainActivity mainActivity = (MainActivity) this.first;
                ScrollView scrollView = (ScrollView) this.second;
                ImageButton imageButton = (ImageButton) this.third;
                // The flag is set before scrolling, and the scroll button is updated after the
                // scroll so it reflects the new position.
                mainActivity.formatDuration = true;
                MainActivity.scrollToBottom(scrollView);
                mainActivity.updateScrollButton(scrollView, imageButton);
                return;
            }
            case 17: {
                MainActivity mainActivity = (MainActivity) this.first;
                Spinner spinner = (Spinner) this.second;
                Button button = (Button) this.third;
                String language = String.valueOf(spinner.getSelectedItem());
                // The sample sentence depends on the selected language: Chinese gets the fixed
                // Chinese text, and every other language gets the English sentence.
                String sampleText = "Chinese".equalsIgnoreCase(language)
                        ? "\u8fd9\u662f\u60a8\u7684DW\u7ffb\u8bd1\u8bed\u97f3\u3002"
                        : "This is your DW translation voice.";
                AppStore engine = mainActivity.api;
                BackendClient callback = new BackendClient(18, mainActivity, button, language, false);
                String speechText = ChatUtils.polishText(sampleText, language);
                // Nothing happens if the engine is closed or the polished text is empty.
                if (!engine.closed && !speechText.isEmpty()) {
                    // a second tap while the sample is playing stops it
                    if (engine.busy && "voice-profile-test".equals(engine.pendingLabel)) {
                        engine.stopPlayback();
                    } else {
                        // Any other playback is stopped first. Then a new request id is taken and
                        // the engine is marked busy under this label, so the next tap takes the
                        // stop branch above.
                        engine.stopPlayback();
                        int requestId = engine.requestId.incrementAndGet();
                        engine.busy = true;
                        engine.pendingLabel = "voice-profile-test";
                        engine.pendingCallback = callback;
                        // Without a ready clone voice the sample is blocked with the reason. With
                        // one, start is signalled and synthesis runs on the engine's executor.
                        if (!engine.isCloneReady(language)) {
                            engine.blockCloneVoice(requestId, language, callback);
                        } else {
                            engine.postStart(callback);
                            engine.executor.execute(new DeferredLoadRunnable(engine, requestId, speechText, language, callback, 0));
                        }
                    }
                }
                return;
            }
            case 18: {
                MainActivity mainActivity = (MainActivity) this.first;
                Spinner spinner = (Spinner) this.second;
                DeferredUiTask2 deferredUiTask = (DeferredUiTask2) this.third;
                // Nothing is deleted by this click. The recording is removed only by
                // DialogClickHandler4 if Remove is tapped, while Cancel just closes the dialog.
                new AlertDialog.Builder(mainActivity).setTitle(mainActivity.localize("Remove your recorded voice?"))
                        .setMessage(mainActivity.localize("The selected language recording will be deleted from this phone."))
                        .setNegativeButton(mainActivity.localize("Cancel"), null)
                        .setPositiveButton(mainActivity.localize("Remove"), new DialogClickHandler4(mainActivity, spinner, deferredUiTask, 7)).show();
                return;
            }
            case 19: {
                MainActivity mainActivity = (MainActivity) this.first;
                LinearLayout linearLayout = (LinearLayout) this.second;
                String section = (String) this.third;
                // The flag is flipped before the section is appended, so appendSection sees the
                // new value.
                mainActivity.chatsRefreshing ^= true;
                mainActivity.appendSection(linearLayout, section);
                return;
            }
            case 20: {
                MainActivity mainActivity = (MainActivity) this.first;
                StatusItem statusItem = (StatusItem) this.second;
                LinearLayout linearLayout = (LinearLayout) this.third;
                // As with voice removal, the status is deleted only from the positive button's
                // handler.
                new AlertDialog.Builder(mainActivity).setTitle(mainActivity.localize("Delete status?"))
                        .setMessage(mainActivity.localize("This update will be removed for everyone."))
                        .setNegativeButton(mainActivity.localize("Cancel"), null)
                        .setPositiveButton(mainActivity.localize("Delete"), new DialogClickHandler4(mainActivity, statusItem, linearLayout, 6)).show();
                return;
            }
            case 21: {
                MainActivity mainActivity = (MainActivity) this.first;
                View resetButton = (ImageButton) this.second;
                Contact contact = (Contact) this.third;
                // The button is disabled on the UI thread before the worker thread starts, so a
                // second tap cannot start another reset. The button is handed to the task.
                resetButton.setEnabled(false);
                TaggedTask task = new TaggedTask(mainActivity, contact, resetButton, 10);
                new Thread(task, "dw-admin-password-reset").start();
                return;
            }
            case 22: {
                MainActivity mainActivity = (MainActivity) this.first;
                ChatMessage chatMessage = (ChatMessage) this.second;
                AlertDialog alertDialog = (AlertDialog) this.third;
                // Sends a react action with an empty value. The dialog is dismissed after the call
                // returns.
                mainActivity.onMessageAction(chatMessage, "react", "", new DispatchRunnable(chatMessage, "", 23), new RouteConfigTask(1), new RouteConfigTask(1));
                alertDialog.dismiss();
                return;
            }
            case 23: {
                MainActivity mainActivity = (MainActivity) this.first;
                AlertDialog alertDialog = (AlertDialog) this.second;
                TaggedValue taggedValue = (TaggedValue) this.third;
                alertDialog.dismiss();
                Object value = taggedValue.value;
                // Three value shapes are handled: a conversation, an array whose first element is
                // a conversation, or a contact invite. Any other value only closes the dialog.
                if (value instanceof Conversation2) {
                    mainActivity.showConversation((Conversation2) value, false);
                } else if (value instanceof Object[]) {
                    // The array case assumes element 0 is a Conversation2; any other element type
                    // throws ClassCastException.
                    mainActivity.showConversation((Conversation2) ((Object[]) value)[0], false);
                } else if (value instanceof ContactInvite) {
                    mainActivity.applyConfig((ContactInvite) value);
                }
                return;
            }
            case 24: {
                MainActivity mainActivity = (MainActivity) this.first;
                Conversation2 conversation = (Conversation2) this.second;
                ContactRequest contactRequest = (ContactRequest) this.third;
                mainActivity.showMemberActions(conversation, contactRequest);
                return;
            }
            case 25: {
                MainActivity mainActivity = (MainActivity) this.first;
                AlertDialog alertDialog = (AlertDialog) this.second;
                LaunchRequest launchRequest = (LaunchRequest) this.third;
                alertDialog.dismiss();
                mainActivity.showAnnouncement(launchRequest);
                return;
            }
            case 26: {
                MainActivity mainActivity = (MainActivity) this.first;
                ChatMessage chatMessage = (ChatMessage) this.second;
                TextView textView = (TextView) this.third;
                // An empty block reason leads to the review dialog when a review exists, or to
                // resetting the draft when it does not. A non-empty reason is spoken aloud, but
                // only if the API object exists.
                if (mainActivity.getBlockReason(chatMessage).isEmpty()) {
                    TranslationReview review = mainActivity.findTranslationReview(chatMessage);
                    if (review != null) {
                        TextView draftView = mainActivity.createTextView(review.text, 14, mainActivity.accentColor, 0);
                        draftView.setTextIsSelectable(true);
                        draftView.setPadding(mainActivity.dpToPx(12), mainActivity.dpToPx(10), mainActivity.dpToPx(12), mainActivity.dpToPx(10));
                        draftView.setBackground(mainActivity.createRoundedBackground(mainActivity.surfaceColor, mainActivity.dpToPx(8), 0, 0));
                        LinearLayout layout = mainActivity.createColumnLayout();
                        layout.setPadding(mainActivity.dpToPx(18), mainActivity.dpToPx(4), mainActivity.dpToPx(18), 0);
                        String rawReason = review.reason;
                        if (rawReason != null) {
                            // Lowercasing with Locale.US keeps the keyword matches below from
                            // depending on the device locale.
                            reason = rawReason.toLowerCase(Locale.US);
                        }
                        // explain the failed check in plain words
                        String explanation;
                        // The checks run in order and the first match wins. For example,
                        // "Protected token changed" hits the first branch, "technical negation"
                        // gets the technical message, and a null or unmatched reason gets the
                        // generic one.
                        if (reason.contains("protected") || reason.contains("token")) {
                            explanation = mainActivity.localize("A number, unit, name, ID, or link may have changed.");
                        } else if (reason.contains("technical")) {
                            explanation = mainActivity.localize("A technical term needs review.");
                        } else if (reason.contains("negation") || reason.contains("urgency") || reason.contains("safety")) {
                            explanation = mainActivity.localize("Meaning or safety wording needs review.");
                        } else {
                            explanation = mainActivity.localize("The model returned a draft, but it did not pass all safety checks.");
                        }
                        layout.addView(mainActivity.createTextView(explanation, 12, mainActivity.accentColor, 0));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        params.topMargin = mainActivity.dpToPx(8);
                        layout.addView(draftView, params);
                        util.StringFormatter.withTitledView(mainActivity, "Translation needs review", new AlertDialog.Builder(mainActivity), layout)
                                .setPositiveButton(mainActivity.localize("Close"), null)
                                .setNegativeButton(mainActivity.localize("Retry"), new DialogClickHandler4(mainActivity, chatMessage, textView, 16))
                                .setNeutralButton(mainActivity.localize("Cancel"), null).show();
                    } else {
                        mainActivity.resetMessageDraft(textView, chatMessage);
                    }
                } else if (mainActivity.api != null) {
                    // The block reason is read a second time. If it comes back empty on this call,
                    // the draft is reset instead of spoken.
                    String speechText = mainActivity.getBlockReason(chatMessage);
                    if (speechText.isEmpty()) {
                        mainActivity.resetMessageDraft(textView, chatMessage);
                    } else {
                        StringBuilder builder = new StringBuilder("message-");
                        Object messageId = chatMessage.id;
                        // The utterance id is "message-" followed by the message id, for example
                        // "message-42". If the id is null, the message's identity hash is used
                        // instead, so each message object still gets its own id.
                        String utteranceId = builder.append(messageId == null ? Integer.valueOf(System.identityHashCode(chatMessage)) : messageId)
                                .toString();
                        mainActivity.api.speak(speechText, mainActivity.getTranslationTarget(chatMessage), utteranceId, true, new BackendClient(14, mainActivity, textView, chatMessage, false));
                    }
                }
                return;
            }
            case 27: {
                MainActivity mainActivity = (MainActivity) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                String link = (String) this.third;
                // Four share actions are built, each the same runnable over the bitmap and link
                // with its own mode, from 0 to 3, and its own icon and localized label. The last
                // one, More, uses mode 3.
                ArrayList actions = new ArrayList<>();
                String smsLabel = mainActivity.localize("SMS");
                ShareImageRunnable smsShare = new ShareImageRunnable(mainActivity, bitmap, link, 0);
                actions.add(new ActionItem(R.drawable.ic_dw_mail, smsShare, smsLabel));
                String whatsAppLabel = mainActivity.localize("WhatsApp");
                ShareImageRunnable whatsAppShare = new ShareImageRunnable(mainActivity, bitmap, link, 1);
                actions.add(new ActionItem(R.drawable.ic_dw_chats, whatsAppShare, whatsAppLabel));
                String weChatLabel = mainActivity.localize("WeChat");
                ShareImageRunnable weChatShare = new ShareImageRunnable(mainActivity, bitmap, link, 2);
                actions.add(new ActionItem(R.drawable.ic_dw_group, weChatShare, weChatLabel));
                String moreLabel = mainActivity.localize("More");
                ShareImageRunnable moreShare = new ShareImageRunnable(mainActivity, bitmap, link, 3);
                actions.add(new ActionItem(R.drawable.ic_dw_more, moreShare, moreLabel));
                String title = mainActivity.localize("Share contact QR");
                Dialog dialog = new Dialog(mainActivity);
                // The standard dialog title bar is turned off, and tapping outside closes the
                // sheet.
                dialog.requestWindowFeature(1);
                dialog.setCanceledOnTouchOutside(true);
                MaxHeightLinearLayout sheet = new MaxHeightLinearLayout(mainActivity);
                sheet.setOrientation(1);
                sheet.setBackground(UiStyles.createRoundedDrawable(mainActivity, -1, 8, 0, 0));
                sheet.setClipToOutline(true);
                // The sheet's handle and header are added before the action grid, so they appear
                // above it.
                AppPrefs.addHandle(mainActivity, sheet);
                AppPrefs.addHeader(mainActivity, dialog, sheet, title);
                LinearLayout content = new LinearLayout(mainActivity);
                content.setOrientation(1);
                AppPrefs.buildActionGrid(mainActivity, dialog, content, actions);
                AppPrefs.showBottomSheet(mainActivity, dialog, sheet, content);
                return;
            }
            case 28: {
                MainActivity mainActivity = (MainActivity) this.first;
                CallEvent callEvent = (CallEvent) this.second;
                Session session = (Session) this.third;
                // The call id is recorded as selected before the call screen is launched.
                mainActivity.selectedIds.add(callEvent.objectId);
                Intent intent = CallActivity.buildCallIntent(mainActivity, callEvent, "callee", session, mainActivity.session);
                Object blocker = CallLifecycleTracker.mainActivityKey;
                // A blocker is registered with CallLifecycleTracker before the launch. If
                // startActivity throws, the blocker is removed again and the exception is
                // rethrown, so a failed launch does not leave it registered.
                CallLifecycleTracker.addBlocker(blocker);
                try {
                    mainActivity.startActivity(intent);
                    return;
                } catch (RuntimeException e) {
                    CallLifecycleTracker.removeBlocker(blocker);
                    throw e;
                }
            }
            default: {
                // Any action number other than 0 to 28 reaches this branch.
                OnboardingActivity onboardingActivity = (OnboardingActivity) this.first;
                Button button = (Button) this.second;
                TextView textView = (TextView) this.third;
                // The estimated remaining download size is formatted once and placed in the dialog
                // message.
                String size = OnboardingActivity.formatSize(CompleteOfflineSetService.estimateRemainingBytes(onboardingActivity));
                new AlertDialog.Builder(onboardingActivity).setTitle(onboardingActivity.localize("Prepare complete offline set?"))
                        .setMessage(onboardingActivity.localize("This queues all supported translation languages, voices and mini-app content. Known model downloads: ")
                        + size + ". " + onboardingActivity.localize("Interrupted downloads resume safely."))
                        .setNeutralButton(onboardingActivity.localize("Not now"), null)
                        .setNegativeButton(onboardingActivity.localize("Wi-Fi only"), new OnboardingToggleClickListener(onboardingActivity, button, textView, 0))
                        .setPositiveButton(onboardingActivity.localize("Allow mobile data"), new OnboardingToggleClickListener(onboardingActivity, button, textView, 1)).show();
                return;
            }
        }
    }
}

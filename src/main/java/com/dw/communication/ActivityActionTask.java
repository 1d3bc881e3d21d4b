/*
 * Runs one of eight MainActivity actions, chosen by mode: opening a chat's create flow, rebuilding
 * the voice list for a speech engine, starting an owner-assignment search, drawing the follow-up
 * list, starting a call with provider fallback, starting a voice-sample recording, applying a
 * loaded form, and applying a form close or reopen result. Each constructor stores its arguments
 * in generic Object slots, and run() casts them back according to mode, so the slot a constructor
 * writes and the cast in the matching case must stay in step. Several cases first check that the
 * activity's session, backend client, chat or conversation key still match the captured ones, so a
 * result that arrives late is dropped. Shared one-element arrays carry mutable flags, counters,
 * lists and runnables between this task and the listeners it creates.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.fragment.app.a_2;

import app.async.CallTask;
import chat.ChatKey;
import app.remote.BackendClient;
import util.StringFormatter;

public final class ActivityActionTask implements Runnable {

    public final MainActivity activity;

    /**
     * ownerKey through context are untyped slots; which value each holds depends on the
     * constructor used, and it is recovered by the casts in the matching branch of run().
     */
    public final Object ownerKey;

    public final Object target;

    public final Object actionType;

    public final Object supportedTypes;

    public final Object subject;

    public final Object token;

    public final Object context;

    /**
     * Selects the branch of run(): values 0 to 6 have their own case and any other value takes the
     * default branch.
     */
    public final int mode;

    /**
     * Always mode 3 (follow-up list). The parameter names do not match the slots they fill: the
     * String goes to actionType, the AlertDialog to target, the first Button to supportedTypes,
     * the flag array to subject, the second Button to token and the Runnable array to context.
     */
    public ActivityActionTask(MainActivity activity, LinearLayout ownerKey, String selectedFormId, AlertDialog actionType, Button rows, boolean[] resolvedTarget, Button subject, Runnable[] tab) {
        this.mode = 3;
        this.activity = activity;
        this.ownerKey = ownerKey;
        this.actionType = selectedFormId;
        this.target = actionType;
        this.supportedTypes = rows;
        this.subject = resolvedTarget;
        this.token = subject;
        this.context = tab;
    }

    /**
     * Always mode 0; stores the state check, chat, kind, session, client, scoped token and
     * snapshot in the slots that case 0 casts back.
     */
    public ActivityActionTask(MainActivity activity, ActivityStateCheck canLoad, Conversation2 chat, String kind, Session session, BackendClient api, String scopedToken, WorkSnapshot snapshot) {
        this.mode = 0;
        this.activity = activity;
        this.ownerKey = canLoad;
        this.target = chat;
        this.actionType = kind;
        this.subject = session;
        this.token = api;
        this.supportedTypes = scopedToken;
        this.context = snapshot;
    }

    /**
     * Mode comes from the caller; the arguments after the activity fill ownerKey, target,
     * actionType, supportedTypes, subject, token and context in that order, whatever the parameter
     * names say.
     */
    public ActivityActionTask(MainActivity activity, Object actionType, View currentLabel, Object token, Object supportedTypes, Object action, View context, Object targetTab, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ownerKey = actionType;
        this.target = currentLabel;
        this.actionType = token;
        this.supportedTypes = supportedTypes;
        this.subject = action;
        this.token = context;
        this.context = targetTab;
    }

    /**
     * Always mode 4 (call start): recipient and form id go to actionType and supportedTypes, the
     * options list to ownerKey, the file name to target, the call type to token, the session to
     * subject and the share options to context.
     */
    public ActivityActionTask(MainActivity activity, String selectedFormId, String objectId, ArrayList targetContactId, String actionType, String targetName, Session dialog, Object shareOptions) {
        this.mode = 4;
        this.activity = activity;
        this.actionType = selectedFormId;
        this.supportedTypes = objectId;
        this.ownerKey = targetContactId;
        this.target = actionType;
        this.token = targetName;
        this.subject = dialog;
        this.context = shareOptions;
    }

    /**
     * Mode comes from the caller; this slot layout matches what case 6 and the default branch
     * read, with the chat key, id string, session and client they guard on.
     */
    public ActivityActionTask(MainActivity activity, ChatKey chatId, String actionType, Session session, BackendClient api, Object action, Object subject, String token, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ownerKey = chatId;
        this.actionType = actionType;
        this.subject = session;
        this.token = api;
        this.target = action;
        this.context = subject;
        this.supportedTypes = token;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity this$0 = this.activity;
                ActivityStateCheck canLoadScopedChat = (ActivityStateCheck) this.ownerKey;
                Conversation2 thread = (Conversation2) this.target;
                String projectId = (String) this.actionType;
                Session session = (Session) this.subject;
                BackendClient api = (BackendClient) this.token;
                String scopedToken = (String) this.supportedTypes;
                WorkSnapshot snapshot = (WorkSnapshot) this.context;
                // Nothing happens when the check reports false, so a stale request neither
                // switches chat nor opens a dialog.
                if (canLoadScopedChat.getAsBoolean()) {
                    this$0.selectChat(thread, false);
                    if ("project".equals(projectId)) {
                        try {
                            // A JSONException while building the payload is swallowed, leaving the
                            // action unsent.
                            this$0.sendChatAction(thread, new JSONObject().put("kind", "create-project"));
                        } catch (JSONException e) {
                        }
                    } else if ("workflow".equals(projectId)) {
                        // One workflow creator is shared by the Create form entry and every
                        // per-form entry.
                        ActivityStillCurrent createWorkflow = new ActivityStillCurrent(this$0, session, api, scopedToken, thread);
                        ArrayList<ActionItem> actions = new ArrayList();
                        String label = this$0.localize("Create form");
                        actions.add(new ActionItem(R.drawable.ic_dw_add, new DispatchRunnable2(this$0, createWorkflow, 29), label));
                        // optBoolean defaults to false, so a form lacking canManage is skipped
                        // while one lacking closed counts as open and is listed.
                        for (JSONObject form : (ArrayList<JSONObject>) snapshot.forms) {
                            if (form.optBoolean("canManage") && !form.optBoolean("closed")) {
                                String formTitle = form.optString("title");
                                actions.add(new ActionItem(R.drawable.ic_dw_form, new AttachmentPreparer(this$0, createWorkflow, form, 16), formTitle));
                            }
                        }
                        AppPrefs.buildMessageActionsDialog(this$0, this$0.localize("New workflow"), this$0.localize("Choose a form"), actions);
                    } else {
                        // Any other kind is passed to applyPreset as a preset name on a freshly
                        // loaded form draft.
                        FormState nextDraft = this$0.loadForm("form");
                        MainActivity.applyPreset(nextDraft, projectId);
                        this$0.showFormBuilder(nextDraft);
                    }
                }
                break;
            }
            case 1: {
                MainActivity this$02 = this.activity;
                boolean[] loadingVoices = (boolean[]) this.ownerKey;
                Spinner engineSpinner = (Spinner) this.target;
                String[] engines = (String[]) this.actionType;
                LinearLayout voiceRow = (LinearLayout) this.supportedTypes;
                List[] voices = (List[]) this.subject;
                Spinner voiceSpinner = (Spinner) this.token;
                Runnable[] voiceSelected = (Runnable[]) this.context;
                // The flag is raised while the adapter and selection are replaced and lowered just
                // before voiceSelected[0] runs; listeners holding the same array see it raised
                // during the rebuild.
                loadingVoices[0] = true;
                // Clamps the spinner position into the engine array: with three engines, position
                // -1 (nothing selected) gives index 0 and position 5 gives index 2. The engine
                // array must not be empty.
                String engine = engines[Math.min(engines.length - 1, Math.max(0, engineSpinner.getSelectedItemPosition()))];
                // Shows the voice row (VISIBLE) only for engines that isEnglishOrChinese accepts
                // and otherwise removes it (GONE).
                voiceRow.setVisibility(AppStore.isEnglishOrChinese(engine) ? 0 : 8);
                String selectedVoiceId = this$02.api.getSelectedVoiceId(engine);
                // The built list is stored in the shared array, and the spinner positions set
                // below index into it.
                voices[0] = this$02.api.buildVoiceOptions(engine);
                // Falls back to the first voice when no item id equals the saved voice id; if two
                // items share that id, the later one is selected.
                int selected = 0;
                String[] visibleVoiceNames = new String[voices[0].size()];
                for (int i = 0; i < voices[0].size(); i++) {
                    VoiceItem item = (VoiceItem) voices[0].get(i);
                    visibleVoiceNames[i] = this$02.localize(item.label);
                    if (item.id.equals(selectedVoiceId)) {
                        selected = i;
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter(this$02, android.R.layout.simple_spinner_item, visibleVoiceNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                voiceSpinner.setAdapter(adapter);
                voiceSpinner.setSelection(selected);
                loadingVoices[0] = false;
                // Runs the selection callback once after every rebuild, whether or not the
                // selected index changed.
                voiceSelected[0].run();
                break;
            }
            case 2: {
                MainActivity this$03 = this.activity;
                EditText memberId = (EditText) this.ownerKey;
                LinearLayout row = (LinearLayout) this.target;
                TextView message = (TextView) this.actionType;
                int[] memberName = (int[]) this.supportedTypes;
                Button save = (Button) this.subject;
                Button cancel = (Button) this.token;
                int[] saving = (int[]) this.context;
                String search = memberId.getText().toString();
                int modeIndex = memberName[0];
                // saving[0] works as a request counter: each search takes the next number, so the
                // third click sends requestId 3, and the loader receives both the number and the
                // shared array.
                saving[0] = saving[0] + 1;
                int requestId = saving[0];
                // The session is captured now, so the loader is tied to the session that was
                // active at click time.
                Session requestSession = this$03.currentSession;
                message.setText(this$03.localize("Loading assignments..."));
                // Save and cancel stay disabled while the load runs; the loader thread receives
                // both buttons.
                save.setEnabled(false);
                cancel.setEnabled(false);
                // The load runs on its own named thread rather than inside this run().
                new Thread(new OwnerGrantsLoader(this$03, search, modeIndex, requestSession, requestId, saving, row, message, save, cancel), "eagle-owner-assignments").start();
                break;
            }
            case 3: {
                MainActivity this$04 = this.activity;
                LinearLayout container = (LinearLayout) this.ownerKey;
                String conversationKey = (String) this.actionType;
                AlertDialog dialog = (AlertDialog) this.target;
                Button dialogView = (Button) this.supportedTypes;
                boolean[] selectedFormId = (boolean[]) this.subject;
                Button actionType = (Button) this.token;
                Runnable[] onLoadTab = (Runnable[]) this.context;
                // The list is cleared first, so every redraw starts empty, including one that ends
                // by dismissing the dialog.
                container.removeAllViews();
                // If the current conversation key no longer matches the captured one, the dialog
                // is closed and nothing is drawn; the break leaves the switch.
                if (!conversationKey.equals(this$04.computeConversationKey())) {
                    dialog.dismiss();
                    break;
                } else {
                    // The first button is styled and selected when the flag is false and the
                    // second when it is true; the same flag filters which follow-ups are listed.
                    this$04.styleButton(dialogView, !selectedFormId[0]);
                    this$04.styleButton(actionType, selectedFormId[0]);
                    dialogView.setSelected(!selectedFormId[0]);
                    actionType.setSelected(selectedFormId[0]);
                    for (FollowupItem formId : (ArrayList<FollowupItem>) this$04.getToolbarController().getFollowups(conversationKey)) {
                        // Skips follow-ups whose resolved state differs from the tab flag.
                        if (formId.resolved != selectedFormId[0]) {
                            continue;
                        } else {
                            Conversation2 chat = this$04.findGroup(formId.chat);
                            ChatMessage message = null;
                            if (chat != null) {
                                Iterator it;
                                // Finds the first message the follow-up matches. message is reset
                                // to null after each miss, so it ends null when nothing matches,
                                // when the chat has no messages or when the chat is missing.
                                for (it = chat.messages.iterator(); it.hasNext(); ) {
                                    message = (ChatMessage) it.next();
                                    if (formId.matches(message)) {
                                        break;
                                    }
                                    message = null;
                                }
                            }
                            LinearLayout entry = this$04.createRowLayout();
                            // Gravity 16 centers the row's children vertically.
                            entry.setGravity(16);
                            LinearLayout textBlock = this$04.createColumnLayout();
                            textBlock.setPadding(0, this$04.dpToPx(10), this$04.dpToPx(4), this$04.dpToPx(10));
                            String chatName = chat == null ? this$04.localize("Chat unavailable") : chat.title;
                            TextView titleView = this$04.createTextView(chatName, 13, this$04.accentColor2, 1);
                            textBlock.addView(titleView);
                            // Muted or locked messages are shown as unavailable, like missing
                            // ones; otherwise the detail reads conversationId, a colon and the
                            // message preview.
                            String details = message == null || message.muted || message.locked ? this$04.localize("Message unavailable") : message.conversationId + ": " + MainActivity.getMessagePreview(message);
                            TextView detailsView = this$04.createTextView(details, 14, this$04.accentColor, 0);
                            detailsView.setMaxLines(3);
                            detailsView.setEllipsize(TextUtils.TruncateAt.END);
                            textBlock.addView(detailsView);
                            StringFormatter.addWeighted(0, -2, 1.0F, entry, textBlock);
                            View open = this$04.createIconButton("Jump to chat", R.drawable.ic_dw_chevron, false);
                            open.setRotation(90.0F);
                            // Disabled when the chat could not be found.
                            open.setEnabled(chat != null);
                            LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(this$04.dpToPx(48), this$04.dpToPx(48));
                            entry.addView(open, openParams);
                            // One listener instance serves both the chevron and the text block.
                            ActionClickListener12 jumpToFollowup = new ActionClickListener12(this$04, chat, conversationKey, dialog, formId, 3);
                            open.setOnClickListener(jumpToFollowup);
                            textBlock.setOnClickListener(jumpToFollowup);
                            // Label and icon flip with the follow-up's state: a resolved item
                            // offers Reopen with the refresh icon, and an open one offers Resolve
                            // with the check icon.
                            View resolveOrReopen = this$04.createIconButton(formId.resolved ? "Reopen follow-up" : "Resolve follow-up", formId.resolved ? R.drawable.ic_dw_refresh : R.drawable.ic_dw_check, false);
                            LinearLayout.LayoutParams resolveParams = new LinearLayout.LayoutParams(this$04.dpToPx(48), this$04.dpToPx(48));
                            entry.addView(resolveOrReopen, resolveParams);
                            // Modes 0 and 1 of FollowupClickListener back the resolve/reopen and
                            // remove buttons; both receive the shared onLoadTab array.
                            resolveOrReopen.setOnClickListener(new FollowupClickListener(this$04, conversationKey, formId, onLoadTab, 0));
                            View remove = this$04.createIconButton("Remove follow-up", R.drawable.ic_dw_delete, false);
                            LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(this$04.dpToPx(48), this$04.dpToPx(48));
                            entry.addView(remove, removeParams);
                            remove.setOnClickListener(new FollowupClickListener(this$04, conversationKey, formId, onLoadTab, 1));
                            container.addView(entry);
                        }
                    }
                    // Checked after the loop, so the empty text appears only when no follow-up
                    // passed the filter; the dismiss path never reaches it.
                    if (container.getChildCount() == 0) {
                        TextView emptyView = this$04.createTextView(this$04.localize(selectedFormId[0] ? "No resolved follow-ups" : "No open follow-ups"), 14, this$04.mutedColor, 0);
                        container.addView(emptyView);
                    }
                }
                break;
            }
            case 4: {
                MainActivity this$05 = this.activity;
                String recipient = (String) this.actionType;
                String contextFormId = (String) this.supportedTypes;
                ArrayList messageOptions = (ArrayList) this.ownerKey;
                String fileName = (String) this.target;
                String callType = (String) this.token;
                Session dialog = (Session) this.subject;
                Object shareOptions = this.context;
                // session2.context supplies the account service that decides the provider.
                BackendClient session2 = this$05.session2;
                BackendClient accountService = (BackendClient) session2.context;
                String relayUrl = accountService.getRelayUrl();
                boolean supabase = accountService.isSupabase();
                // Provider order: supabase when the account uses it, otherwise back4app when the
                // relay URL is blank after trimming, otherwise relay. For example, a non-Supabase
                // account with a relay URL of only spaces gets back4app.
                String callProvider = "relay";
                if (supabase) {
                    callProvider = "supabase";
                } else if (relayUrl.trim().isEmpty()) {
                    callProvider = "back4app";
                }
                // callAuth pairs the chosen result with its provider; once it is set, the later
                // attempts are skipped.
                SecureStore callAuth = null;
                // Only Supabase calls run a preflight config check before anyone is invited.
                if ("supabase".equals(callProvider)) {
                    a_2 preflightResponse;
                    if (!accountService.isSupabase()) {
                        preflightResponse = new a_2(true, "{}", null, 0, 3);
                    } else if (dialog == null || dialog.sessionToken == null || dialog.sessionToken.trim().isEmpty()) {
                        preflightResponse = new a_2(false, null, "Sign in again before starting a call.", 401, 3);
                    } else {
                        try {
                            BackendApi backend = (BackendApi) session2.secondary;
                            String sessionToken = dialog.sessionToken;
                            // Posts an empty JSON object to the call-config function, using the
                            // user's session token.
                            JsonPayload configResponse = backend.sendRequest("POST", "/functions/v1/dw-call-config", new JSONObject(), sessionToken, false, 8000, 8000);
                            if (!configResponse.ok) {
                                preflightResponse = new a_2(false, null, configResponse.message, configResponse.code, 3);
                            } else {
                                JSONObject body = configResponse.asObject();
                                FlaggedText config = JsonUtils.parseCallConfig(body);
                                // The call goes ahead only if the parsed config is enabled;
                                // otherwise the config text becomes the error, with status 503.
                                if (config.enabled) {
                                    preflightResponse = new a_2(true, configResponse.asObject().toString(), null, configResponse.code, 3);
                                } else {
                                    preflightResponse = new a_2(false, null, config.text, 503, 3);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception raised by the request or the parsing maps to the
                            // timed-out message with status 408.
                            preflightResponse = new a_2(false, null, "Call connection check timed out. No call invitation was sent.", 408, 3);
                        }
                    }
                    // A failed preflight is stored as the final result, so startCall is never
                    // reached.
                    if (!preflightResponse.c) {
                        callAuth = new SecureStore(preflightResponse, callProvider);
                    }
                }
                if (callAuth == null) {
                    // First attempt, on the chosen provider.
                    a_2 response = session2.startCall(callProvider, recipient, contextFormId, messageOptions, fileName, callType, dialog);
                    if (!response.c) {
                        int status = response.b;
                        String failure = (String) response.e;
                        // A null failure text is treated as empty, so the retry decision then
                        // rests on the status alone.
                        String lowerFailure = failure == null ? "" : failure.toLowerCase(Locale.ROOT);
                        // Retry on another provider only for transient or service-side failures, never for auth problems
                        if (status != 401 && status != 403 && !lowerFailure.contains("session") && !lowerFailure.contains("sign in")
                                && !lowerFailure.contains("permission") && !lowerFailure.contains("account is disabled") && (status == 0
                                || status == 402 || status == 404 || status == 408 || status == 429 || status >= 500
                                || lowerFailure.contains("payment required") || lowerFailure.contains("usage limit")
                                || lowerFailure.contains("timed out") || lowerFailure.contains("could not reach")
                                || lowerFailure.contains("unavailable"))) {
                            // Reached, for example, with status 503, or with status 400 and a text
                            // containing "unavailable". Status 401, or any text mentioning a
                            // session, skips the retry even when the status is 500.
                            String fallbackProvider;
                            // Relay falls back to supabase or back4app depending on the account
                            // type; supabase and back4app both fall back to relay.
                            if ("relay".equals(callProvider)) {
                                fallbackProvider = accountService.isSupabase() ? "supabase" : "back4app";
                            } else {
                                fallbackProvider = "relay";
                            }
                            // If the fallback provider cannot be used with this session, the first
                            // failure is kept as it is.
                            if (!session2.canUseProvider(dialog, fallbackProvider)) {
                                callAuth = new SecureStore(response, callProvider);
                            } else {
                                a_2 fallbackResponse = session2.startCall(fallbackProvider, recipient, contextFormId, messageOptions, fileName, callType, dialog);
                                boolean fallbackStarted = fallbackResponse.c;
                                // A failed fallback keeps the first response and provider, so the
                                // user sees the original error.
                                callAuth = new SecureStore(fallbackStarted ? fallbackResponse : response, fallbackStarted ? fallbackProvider : callProvider);
                            }
                        }
                    }
                    // Covers a started call and any failure that was not eligible for a retry.
                    if (callAuth == null) {
                        callAuth = new SecureStore(response, callProvider);
                    }
                }
                a_2 result = (a_2) callAuth.storage;
                boolean started = result.c;
                // A room is parsed only for a started call, from the result's string and the
                // provider stored with it, which is the fallback provider when the fallback
                // succeeded.
                CallEvent conversation = started ? JsonUtils.parseCallRoom((String) result.d, (String) callAuth.owner) : null;
                // A started call without a parsable room gets a retry message; in every other case
                // the result's own error text is passed on.
                String error = started && conversation == null ? "The call service did not return a room. Please retry the call." : (String) result.e;
                // The outcome is handed to the UI thread; conversation is null whenever the call
                // did not start or returned no room.
                this$05.runOnUiThread(new ChatListAdapter(this$05, conversation, shareOptions, error, dialog, 19));
                break;
            }
            case 5: {
                MainActivity this$06 = this.activity;
                Spinner languageSpinner = (Spinner) this.ownerKey;
                TextView sourceText = (TextView) this.target;
                TextView voiceStatus = (TextView) this.actionType;
                Button voiceRecord = (Button) this.supportedTypes;
                Button voiceSave = (Button) this.subject;
                Button voicePlay = (Button) this.token;
                DeferredUiTask2 onSaved = (DeferredUiTask2) this.context;
                // Without an api nothing changes, and the break below leaves the switch.
                if (this$06.api != null) {
                    // Playback is stopped and any earlier recorder is closed before a new one
                    // replaces it in database.
                    this$06.api.stopPlayback();
                    AudioFocusHelper existingRecorder = this$06.database;
                    if (existingRecorder != null)
                        existingRecorder.close();
                    this$06.database = new AudioFocusHelper(this$06.api.appContext);
                    // The language is read as the spinner item's string form, and it picks the
                    // phrase the user must read aloud.
                    String language = String.valueOf(languageSpinner.getSelectedItem());
                    String referenceText = VoiceProfileStore.getReferencePhrase(language);
                    sourceText.setText(referenceText);
                    // The language spinner stays disabled and save stays dimmed while recording;
                    // the callback receives these views.
                    languageSpinner.setEnabled(false);
                    voiceRecord.setText(this$06.localize("Stop recording"));
                    MainActivity.setEnabledDimmed(voiceSave, false);
                    voiceStatus.setTextColor(this$06.accentColor2);
                    voiceStatus.setText(this$06.localize("Recording... read the phrase exactly"));
                    AudioFocusHelper recorder = this$06.database;
                    ComponentProvider callback = new ComponentProvider(this$06, voiceStatus, languageSpinner, voiceRecord, language, referenceText, voiceSave, voicePlay, onSaved);
                    // If the recorder is already closed or already started, nothing is captured,
                    // although the UI changes above remain.
                    if (!recorder.closed && !recorder.focusLost) {
                        int sampleRate = 24000;
                        // Queries the minimum buffer for 24 kHz mono 16-bit PCM; a result of zero
                        // or a negative error code ends the recording at once with an error
                        // message.
                        int minimumBufferSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
                        if (minimumBufferSize <= 0)
                            callback.onRecordingFinished(null, "This phone cannot record the required voice format");
                        else {
                            // closedFlag is cleared before the capture is handed to the executor.
                            recorder.closedFlag.set(false);
                            AudioManager audioManager = recorder.audioManager;
                            // Focus is requested only when it is not already held. hasFocus
                            // becomes true only when the request is granted (1); a refusal or an
                            // exception leaves it false, but the recording still starts.
                            if (audioManager != null && !recorder.hasFocus) {
                                try {
                                    recorder.focusRequest = new AudioFocusRequest.Builder(4).setAudioAttributes(new AudioAttributes.Builder().setUsage(11).setContentType(1).build()).setOnAudioFocusChangeListener(recorder.focusListener).build();
                                    recorder.hasFocus = audioManager.requestAudioFocus(recorder.focusRequest) == 1;
                                } catch (Exception focusError) {
                                    recorder.hasFocus = false;
                                }
                            }
                            // Once focusLost is set, the guard above turns away another start on
                            // this recorder while the field stays set.
                            recorder.focusLost = true;
                            // The capture runs on the recorder's executor with the measured buffer
                            // size and reports through the callback.
                            recorder.focusExecutor.execute(new CaptionRunnable(recorder, minimumBufferSize, callback, 6));
                        }
                    }
                    return;
                }
                break;
            }
            case 6: {
                MainActivity this$07 = this.activity;
                ChatKey loadChatKey = (ChatKey) this.ownerKey;
                String userId = (String) this.actionType;
                Session loadSession = (Session) this.subject;
                BackendClient apiForLoad = (BackendClient) this.token;
                Conversation2 chatForLoad = (Conversation2) this.target;
                CallTask result = (CallTask) this.context;
                String conversationName = (String) this.supportedTypes;
                // Drops the result when acceptsText rejects the captured chat key and form id.
                if (!MainActivity.acceptsText(loadChatKey, userId))
                    return;
                // The result is also dropped if the session or backend client changed, the open
                // chat changed, or the activity is finishing or destroyed.
                if (this$07.currentSession != loadSession || this$07.session2 != apiForLoad) {
                    return;
                }
                if (this$07.currentChat != chatForLoad) {
                    return;
                }
                if (!this$07.isFinishing()) {
                    if (this$07.isDestroyed()) {
                        return;
                    }
                    this$07.refreshGroupState();
                    String resultMessage = (String) result.callback;
                    JSONObject response = (JSONObject) result.owner;
                    // On failure, the cached entry is removed and the id marked stale, but only
                    // when the cache still belongs to this session and conversation name.
                    if (!result.flag) {
                        ResponseCache cache = this$07.eventBus;
                        if (cache.owner == loadSession && cache.ownerKey.equals(conversationName)) {
                            cache.entries.remove(userId);
                            cache.staleKeys.add(userId);
                        }
                        if (this$07.contentContainer != null) {
                            this$07.replaceFormPreview(this$07.contentContainer, userId);
                        }
                        // handleSessionError gets the message first; a toast is shown only when it
                        // returns false.
                        if (!this$07.handleSessionError(resultMessage)) {
                            Toast.makeText(this$07, resultMessage, 1).show();
                        }
                        return;
                    }
                    // A success without a form object shows a fixed toast and stops.
                    JSONObject loadedForm = response == null ? null : response.optJSONObject("form");
                    if (loadedForm == null) {
                        Toast.makeText(this$07, "Form could not be loaded.", 1).show();
                        return;
                    }
                    // The loaded form's formId, or its objectId when formId is absent, must still
                    // be accepted for this chat key.
                    if (!MainActivity.acceptsText(loadChatKey, loadedForm.optString("formId", loadedForm.optString("objectId")))) {
                        return;
                    }
                    // The last argument is true when the response grants canViewResults or
                    // canManage: only canManage true gives true, and neither gives false.
                    this$07.eventBus.fetchAndStore(loadSession, conversationName, userId, loadedForm, !response.optBoolean("canViewResults") && !response.optBoolean("canManage") ? false : true);
                    String linkedStatus = JsonUtils.normalizeStatus(loadedForm.optString("status"));
                    // Only a non-empty normalized status updates the form, lowercased with the
                    // root locale.
                    if (!linkedStatus.isEmpty())
                        this$07.updateFormStatus(userId, linkedStatus.toLowerCase(Locale.ROOT));
                    if (this$07.contentContainer != null) {
                        this$07.replaceFormPreview(this$07.contentContainer, userId);
                    }
                    // The dialog opens only after the cache and the preview have been updated.
                    this$07.showFormDialog(response, null, loadChatKey);
                }
                break;
            }
            default: {
                MainActivity this$08 = this.activity;
                ChatKey callbackChatKey = (ChatKey) this.ownerKey;
                String formId = (String) this.actionType;
                Session callbackSession = (Session) this.subject;
                BackendClient callbackApi = (BackendClient) this.token;
                CallTask responseTask = (CallTask) this.target;
                Runnable afterLoad = (Runnable) this.context;
                String humanStatus = (String) this.supportedTypes;
                // The same guards as case 6, without the open-chat check.
                if (!MainActivity.acceptsText(callbackChatKey, formId))
                    return;
                if (this$08.currentSession != callbackSession || this$08.session2 != callbackApi) {
                    return;
                }
                if (!this$08.isFinishing()) {
                    if (this$08.isDestroyed()) {
                        return;
                    }
                    String responseMessage = (String) responseTask.callback;
                    // On failure, nothing more happens if handleSessionError takes the message;
                    // otherwise a toast is shown, then afterLoad runs, or the form is reopened
                    // when there is no afterLoad.
                    if (!responseTask.flag) {
                        if (!this$08.handleSessionError(responseMessage)) {
                            Toast.makeText(this$08, responseMessage, 1).show();
                            if (afterLoad != null) {
                                afterLoad.run();
                                return;
                            } else {
                                this$08.openForm(formId, false, callbackChatKey);
                                return;
                            }
                        }
                        return;
                    }
                    // A humanStatus equal to "closed" gives the closed toast; any other value
                    // reports the form as reopened.
                    this$08.updateFormStatus(formId, humanStatus);
                    Toast.makeText(this$08, "closed".equals(humanStatus) ? "Form closed." : "Form reopened.", 0).show();
                    // afterLoad, when given, runs instead of reopening the form.
                    if (afterLoad != null) {
                        afterLoad.run();
                    } else {
                        this$08.openForm(formId, false, callbackChatKey);
                    }
                }
                break;
            }
        }
    }
}

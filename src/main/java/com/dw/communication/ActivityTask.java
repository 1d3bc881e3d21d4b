/*
 * Runs one of many small jobs behind a single Runnable. A constructor stores a numeric task id and
 * six untyped slots, and run() switches on that id, casts the slots back to the types that case
 * expects and then acts. Cases that call the backend build JSON, send it either as an RPC or as an
 * HTTP request to a functions or relay URL, and post their outcome to another Runnable through
 * runOnUiThread. Other cases take such outcomes and update views, dialogs, toasts and MainActivity
 * state. Many of them first compare a captured Session, chat or view with the activity's current
 * one and do nothing on a mismatch, so results that arrive late are dropped. Each case reads the
 * slots in the order its creator filled them, and a mismatch fails with ClassCastException.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.async.CallTask;
import chat.ChatKey;
import contacts.ContactActionResult;
import app.remote.BackendClient;

/**
 * The six Object fields have no fixed meaning of their own. Each case of run() gives them its own
 * types, so the same field may hold a Session in one case and a Button in another.
 */
public final class ActivityTask implements Runnable {
    /**
     * Selects the branch of run(). Ids 0 through 20 have explicit cases, and any other value, for
     * example 21, falls through to the default branch, which saves a translation correction.
     */
    public final int taskId;
    /**
     * The object each case acts on. It is MainActivity for most ids, SpaceView for 0,
     * ScrollFocusRestorer for 19, and TranslationEngine for 20 and the default branch.
     */
    public final Object host;

    public final Object argument;

    public final Object extra;

    public final Object payload;

    public final Object text;
    public final Object dialog;

    /**
     * Fixes the id at 6. The slots are assigned in the order that case 6 reads them: argument is
     * the publish button, text is the publish result, payload is the status input, extra is the
     * tray layout and dialog is the refresh Runnable.
     */
    public ActivityTask(MainActivity _this, Button publicPostToggle, androidx.fragment.app.a_2 messageView, EditText baseView, LinearLayout rootView, Runnable soundToggle) {
        this.taskId = 6;
        this.host = _this;
        this.argument = publicPostToggle;
        this.text = messageView;
        this.payload = baseView;
        this.extra = rootView;
        this.dialog = soundToggle;
    }

    /**
     * Fixes the id at 3. Case 3 reads argument as the Session, text as the message string, extra
     * as the send button, payload as the EditText and dialog as the AlertDialog.
     */
    public ActivityTask(MainActivity _this, Session publicPostToggle, String messageView, Button baseView, EditText rootView, AlertDialog soundToggle) {
        this.taskId = 3;
        this.host = _this;
        this.argument = publicPostToggle;
        this.text = messageView;
        this.extra = baseView;
        this.payload = rootView;
        this.dialog = soundToggle;
    }

    /**
     * General constructor that every other case depends on. Unlike the two fixed-id constructors,
     * the second parameter goes to payload and the third to argument, so callers must pass values
     * in the order host, payload, argument, text, extra, dialog, id.
     */
    public ActivityTask(Object _this, Object publicPostToggle, Object messageView, Object baseView, Object rootView, Object soundToggle, int i) {
        this.taskId = i;
        this.host = _this;
        this.payload = publicPostToggle;
        this.argument = messageView;
        this.text = baseView;
        this.extra = rootView;
        this.dialog = soundToggle;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                SpaceView spaceView = (SpaceView)this.host;
                EditText passField = (EditText)this.payload;
                RadioGroup companyGroup = (RadioGroup)this.argument;
                RadioGroup engineGroup = (RadioGroup)this.text;
                RadioGroup sourceGroup = (RadioGroup)this.extra;
                Switch soundToggle = (Switch)this.dialog;
                TextView messageView = spaceView.messageView;
                try {
                    // When there is no pass field, the stored percentage is used. Otherwise the
                    // trimmed text is parsed, so input such as "abc" or "" throws
                    // NumberFormatException, which the catch below turns into the percentage
                    // prompt.
                    int passPercent =
                            passField == null
                                    ? spaceView.formState.passPercent
                                    : Integer.parseInt(passField.getText().toString().trim());
                    // Without a company picker, use the loaded company, else the default one
                    String companyId =
                            companyGroup == null
                                    ? (spaceView.formState.companyId.isEmpty() ? spaceView.formState.defaultCompanyId : spaceView.formState.companyId)
                                    : SpaceView.selectedTagValue(companyGroup);
                    // A missing sound switch counts as off. The selected tag of each radio group
                    // is read through SpaceView.selectedTagValue. Any exception thrown while
                    // building the request is caught by the same handler as a parse failure.
                    JSONObject config =
                            spaceView.formState.buildSettingsRequest(SpaceView.selectedTagValue(engineGroup), companyId, SpaceView.selectedTagValue(sourceGroup), soundToggle != null && soundToggle.isChecked(), passPercent, spaceView.textHelper);
                    // The built config goes to load together with an ActivityCallbacks wrapper and
                    // a CallbackDispatcher with id 4, and the third argument is true.
                    spaceView.load(
                            new ActivityCallbacks(spaceView, config),
                            new CallbackDispatcher(spaceView, 4),
                            true);
                } catch (Exception error) {
                    // A parse failure shows a fixed prompt and any other error shows its own
                    // message. Both go through translate before they are displayed, and the
                    // message view is made visible only on failure.
                    messageView.setText(spaceView.translate(error instanceof NumberFormatException ? "Enter a pass percentage from 0 to 100." : error.getMessage()));
                    messageView.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 1: {
                final MainActivity activity = (MainActivity)this.host;
                final Session generation = (Session)this.payload;

                final ContactActionResult contactResult = (ContactActionResult)this.argument;
                final androidx.fragment.app.a_2 actionResult = (androidx.fragment.app.a_2)this.text;
                final ContactInvite invite = (ContactInvite)this.extra;
                final String action = (String)this.dialog;

                // The outcome is applied only when the captured session is still the active one.
                // Results for a session that has since been replaced are dropped without any
                // toast.
                if (generation == activity.activeSession) {
                    // contactResult is preferred when present, and actionResult is used only
                    // otherwise. If both are null, success is false and warning is null, so the
                    // generic "could not be updated" toast appears.
                    final boolean success = contactResult != null
                            ? contactResult.success
                            : actionResult != null && actionResult.c;
                    final String warning = contactResult != null
                            ? (String)contactResult.message
                            : (actionResult != null ? (String)actionResult.e : null);
                    if (!success) {
                        Toast.makeText(activity, warning == null
                                ? "Invitation could not be updated."
                                : warning,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The unread count is clamped at zero. For example, a count of 0 stays 0
                        // rather than becoming -1.
                        activity.unreadCount = Math.max(0, activity.unreadCount - 1);
                        activity.updateInvitesView(activity.anchorView);
                        final String inviteId = invite.id;
                        final NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext()
                                .getSystemService("notification");
                        if (notificationManager != null) {
                            // Cancel the notifications tied to this invite
                            notificationManager.cancel((inviteId == null ? 0 : inviteId.hashCode()) & 0xfffffff | 0x50000000);
                            // A second, fixed notification id is cancelled as well, whichever
                            // invite was handled.
                            notificationManager.cancel(1610612734);
                        }
                        // The current dialog is dismissed only on success, so after a failure it
                        // stays open for another attempt.
                        final Dialog current = activity.activeDialog3;
                        if (current != null) {
                            current.dismiss();
                        }
                        if (activity.rootLayout != null) {
                            // The tab bar is rebuilt only once the root layout exists, so nothing
                            // is rebuilt before the main screen has been laid out.
                            activity.buildTabBar();
                        }
                        // When the contact result carries an invite value, it goes to applyConfig.
                        // Otherwise the action string chooses the toast: exactly "block" gives
                        // "Contact blocked.", and any other value, null included, gives
                        // "Invitation ignored."
                        if (contactResult != null && contactResult.value != null) {
                            activity.applyConfig((ContactInvite)contactResult.value);
                        } else {
                            Toast.makeText(activity, "block".equals(action)
                                    ? "Contact blocked."
                                    : "Invitation ignored.", Toast.LENGTH_SHORT).show();
                            // setScreenState(0) is called only when the screen is already in state
                            // 0. Any other screen state is left as it is.
                            if (activity.screenState == 0) activity.setScreenState(0);
                        }
                    }
                }
                return;
            }
            case 2: {
                final MainActivity mainActivity = (MainActivity)this.host;
                final ChatMessage message = (ChatMessage)this.payload;
                final String action = (String)this.argument;
                final String value = (String)this.text;
                final Runnable start = (Runnable)this.extra;
                final Runnable finish = (Runnable)this.dialog;
                final BackendClient session = mainActivity.session2;
                final Session generation = mainActivity.activeSession;
                final BackendClient config = (BackendClient)session.context;
                androidx.fragment.app.a_2 privateResult;
                // The checks run in order: a configured client, an active session and a remote
                // session come first, and then a message whose remoteId is not blank. Each failure
                // gives its own message and skips the network call.
                if (!session.isConfigured() || generation == null || !generation.remote) {
                    privateResult = new androidx.fragment.app.a_2(false, null, "Remote session required.", 0, 3);
                } else if (message == null || message.remoteId == null || message.remoteId.trim().isEmpty()) {
                    privateResult = new androidx.fragment.app.a_2(false, null, "Message is local-only.", 0, 3);
                } else {
                    try {
                        final org.json.JSONObject payload = new org.json.JSONObject();
                        payload.put("objectId", message.remoteId.trim());
                        payload.put("action", action);
                        // The fields added depend on the action, compared without regard to case.
                        // "react" sends the reaction, or "" for null. "star" and "important" send
                        // enabled, which is true only for a value equal to "true" ignoring case,
                        // so null is false. "edit" sends the message content. Any other action
                        // sends only objectId and action.
                        final boolean reaction = "react".equalsIgnoreCase(action);
                        if (reaction) {
                            payload.put("reaction", value == null ? "" : value);
                        } else if ("star".equalsIgnoreCase(action)
                                || "important".equalsIgnoreCase(action)) {
                            payload.put("enabled", Boolean.parseBoolean(value));
                        } else if ("edit".equalsIgnoreCase(action)) {
                            String body = message.body == null
                                    ? ""
                                    : message.body;
                            // On the RPC transport, the translation and target language are always
                            // sent empty. On the other transport they are trimmed, and null
                            // becomes "".
                            String translation = config.usesRpc() || message.translation == null
                                    ? ""
                                    : message.translation.trim();
                            String target = config.usesRpc() || message.targetLang == null
                                    ? ""
                                    : message.targetLang.trim();
                            String attachments = message.attachments == null
                                    ? "[]"
                                    : message.attachments;
                            String formatting = "[]";
                            // With encryption on, body, translation and attachments are encrypted
                            // together into encryptedPayload. The plain body is then replaced by
                            // "Encrypted message", translation is emptied and formatting stays
                            // "[]". Without encryption, the attachments string is sent as
                            // formatting. targetLang is sent as plain text in both cases.
                            if (config.isEncryptionEnabled()) {
                                payload.put("encryptedPayload", PayloadCrypto.encryptPayload(
                                        body,
                                        translation,
                                        attachments,
                                        config.encryptionKey()));
                                payload.put("encryptionVersion", "aes-gcm-v1");
                                body = "Encrypted message";
                                translation = "";
                            } else {
                                formatting = attachments;
                            }
                            payload.put("body", body);
                            payload.put("formatting", BackendClient.formattingJson(formatting));
                            payload.put("translation", translation);
                            payload.put("targetLang", target);
                        }
                        final org.json.JSONObject response;
                        // The same payload goes either wrapped under "payload" to the
                        // dw_mutate_message RPC, or directly as a POST to the mutateDWMessage
                        // function using the session token.
                        if (config.usesRpc()) {
                            final org.json.JSONObject request = new org.json.JSONObject();
                            request.put("payload", payload);
                            response = session.callRpc(
                                    generation, "dw_mutate_message", request);
                        } else {
                            response = session.request(
                                    "POST", config.functionsBaseUrl().concat("/functions/mutateDWMessage"),
                                    generation.sessionToken, payload);
                        }
                        // The call counts as a success only when the response holds a "result"
                        // object. The server copy of the message is then parsed and applied to the
                        // local message, and the raw record text goes into the result. Without
                        // such an object, the response's "error" text, or a default message, is
                        // reported instead.
                        final org.json.JSONObject record = response.optJSONObject("result");
                        if (record == null) {
                            privateResult = new androidx.fragment.app.a_2(
                                    false, null, response.optString("error", "Message action failed."), 0, 3);
                        } else {
                            final ChatMessage parsed = session.parseMessage(record, generation, 0);
                            session.applyMessageUpdate(parsed, message);
                            privateResult = new androidx.fragment.app.a_2(true, record.toString(), null, 0, 3);
                        }
                    } catch (Exception error) {
                        // Any exception, including JSON building, encryption or network failures,
                        // becomes a failure result carrying its message, so a result is always
                        // posted.
                        privateResult = new androidx.fragment.app.a_2(false, null, error.getMessage(), 0, 3);
                    }
                }
                // The outcome goes to the UI thread through ContactListUpdater with id 17,
                // together with the caller's start and finish Runnables.
                mainActivity.runOnUiThread(
                        new ContactListUpdater(
                                mainActivity, privateResult, start, finish, 17));
                return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity)this.host;
                final Session session = (Session)this.argument;
                final String message = (String)this.text;
                final Button send = (Button)this.extra;
                final EditText context = (EditText)this.payload;
                final AlertDialog elaraDialog = (AlertDialog)this.dialog;
                // The request is submitted with the session's identity fields, the device id and
                // the message text. The result, along with the button, input, session, message and
                // dialog, is handed to MainActivityTask with id 2 on the UI thread.
                androidx.fragment.app.a_2 requestResult = mainActivity.session2.submitRequest(session.objectId, session.email, session.nickname, session.displayName, LanguagePackPeerService.getDeviceId(mainActivity), message, session);
                mainActivity.runOnUiThread(
                        new MainActivityTask(
                                mainActivity, send, requestResult, context, session, message, elaraDialog, 2));
                return;
            }
            case 4: {
                MainActivity mainActivity2 = (MainActivity)this.host;
                FormState formState = (FormState)this.payload;
                FormGuard formGuard = (FormGuard)this.argument;
                AlertDialog alertDialog = (AlertDialog)this.text;
                Button submitButton = (Button)this.extra;
                Exception exception = (Exception)this.dialog;

                // The options are hidden whether or not the dialog is still open. The controls are
                // restored only while the guard reports the form as open, so a closed dialog is
                // not touched.
                formState.options.visible = false;
                if (!formGuard.isOpen()) break;
                alertDialog.setCancelable(true);
                // -2 is AlertDialog.BUTTON_NEGATIVE. Re-enabling it, along with making the dialog
                // cancelable and resetting the send button to "Send", lets the user retry or leave
                // after the error.
                alertDialog.getButton(-2).setEnabled(true);
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                    submitButton.setText("Send");
                }
                mainActivity2.showDialogError(alertDialog, exception.getMessage());
                break;
            }
            case 5: {
                MainActivity mainActivity3 = (MainActivity)this.host;
                ChatKey chatKey = (ChatKey)this.payload;
                Session session2 = (Session)this.argument;
                BackendClient backendClient = (BackendClient)this.text;
                AlertDialog alertDialog2 = (AlertDialog)this.extra;
                ListResult outcome = (ListResult)this.dialog;
                // The forward result is applied only if the token is still current, the session
                // and backend client are unchanged, the activity is alive and the dialog is still
                // showing. Otherwise the result is ignored and the dialog is left alone.
                if (MainActivity.isCurrentToken(chatKey)
                        && mainActivity3.activeSession == session2
                        && mainActivity3.session2 == backendClient
                        && !mainActivity3.isFinishing()
                        && !mainActivity3.isDestroyed()
                        && alertDialog2.isShowing()) {
                    boolean succeeded = outcome.ok;
                    String fallbackMessage = outcome.message;
                    if (succeeded) {
                        ArrayList<PeerRef> selectedTargets = (ArrayList<PeerRef>)outcome.items;
                        String outgoingLanguageCode = mainActivity3.getLanguageCode();
                        int copiedCount = 0;
                        // For each target, null entries and targets whose name matches no group id
                        // are skipped. The group is found by a linear scan of
                        // mainActivity3.groups.
                        for (PeerRef target : selectedTargets) {
                            if (target == null) continue;
                            ChatMessage copiedThread = target.peer;
                            Conversation2 duplicateTarget = null;
                            for (Conversation2 candidate : mainActivity3.groups) {
                                if (candidate.id.equals(target.name)) {
                                    duplicateTarget = candidate;
                                    break;
                                }
                            }
                            if (duplicateTarget == null) continue;

                            ArrayList<ChatMessage> targetMessages = duplicateTarget.messages;
                            // The forwarded copy is made visible, marked unencrypted and has its
                            // source URL cleared. Its translation is kept only when its target
                            // language already matches the outgoing language ignoring case: "en"
                            // against "EN" keeps it, while "fr" against "en" clears translation
                            // and targetUrl and sets the language to "en".
                            copiedThread.visible = true;
                            copiedThread.encrypted = false;
                            copiedThread.sourceUrl = "";
                            if (!outgoingLanguageCode.equalsIgnoreCase(copiedThread.targetLang)) {
                                copiedThread.targetLang = outgoingLanguageCode;
                                copiedThread.translation = "";
                                copiedThread.targetUrl = "";
                            }
                            boolean duplicate = false;
                            for (ChatMessage existing : targetMessages) {
                                // A copy counts as a duplicate only when its remoteId is not empty
                                // and equals that of a message already in the target. A copy with
                                // an empty remoteId is therefore always appended.
                                if (!copiedThread.remoteId.isEmpty() && copiedThread.remoteId.equals(existing.remoteId)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) continue;

                            targetMessages.add(copiedThread);
                            // Each appended copy updates the target's preview and sets
                            // lastActivityAt to the current instant in ISO-8601 form from
                            // Instant.toString.
                            duplicateTarget.preview = MainActivity.getMessagePreview(copiedThread);
                            duplicateTarget.lastActivityAt = Instant.now().toString();
                            copiedCount += 1;
                        }
                        // The conversation cache is written once after the loop, not per target.
                        // The open chat is then redrawn, and only when a content container exists.
                        mainActivity3.chatStore.updateConversationCache(mainActivity3.groups);
                        Conversation2 activeChat = mainActivity3.currentChat;
                        if (activeChat != null && mainActivity3.contentContainer != null) {
                            mainActivity3.showConversation(activeChat, false);
                        }
                        alertDialog2.dismiss();
                        // copiedCount counts only messages actually appended, so skipped and
                        // duplicate targets are excluded. One copy gives "Forwarded to 1 chat.",
                        // and zero or two give "0 chats." or "2 chats."
                        Toast.makeText(
                                mainActivity3,
                                "Forwarded to "
                                        + copiedCount
                                        + (copiedCount == 1 ? " chat." : " chats."),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // On failure the positive button is re-enabled for another try. The dialog
                        // is dismissed only when handleStatusError reports the message as handled,
                        // and otherwise a toast shows the message or a fallback.
                        alertDialog2
                                .getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(true);
                        if (mainActivity3.handleStatusError(fallbackMessage)) {
                            alertDialog2.dismiss();
                        } else {
                            Toast.makeText(
                                            mainActivity3,
                                            fallbackMessage == null
                                                    ? "Message could not be forwarded."
                                                    : fallbackMessage,
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;
            }
            case 6: {
                final MainActivity mainActivity = (MainActivity)this.host;
                final Button publishButton = (Button)this.argument;
                final androidx.fragment.app.a_2 publishResult = (androidx.fragment.app.a_2)this.text;
                final EditText statusInput = (EditText)this.payload;
                final LinearLayout tray = (LinearLayout)this.extra;
                final Runnable refreshTask = (Runnable)this.dialog;
                // The publish button is re-enabled before the result is inspected, so it becomes
                // usable again after both success and failure.
                publishButton.setEnabled(true);
                final boolean success = publishResult.c;
                final String warning = (String)publishResult.e;
                // On success the input is cleared, the tray is refreshed with a null second
                // argument and the caller's refresh Runnable runs. On failure a toast appears only
                // when handleStatusError does not handle the warning.
                if (success) {
                    statusInput.setText("");
                    Toast.makeText(mainActivity, "Status published.", Toast.LENGTH_SHORT).show();
                    mainActivity.refreshStatuses(tray, null);
                    refreshTask.run();
                } else if (!mainActivity.handleStatusError(warning)) {
                    Toast.makeText(
                            mainActivity,
                            warning,
                            Toast.LENGTH_LONG)
                            .show();
                }
                return;
            }
            case 7: {
                MainActivity mainActivity2 = (MainActivity)this.host;
                MainActivityCondition mainActivityCondition = (MainActivityCondition)this.payload;
                CallTask actionOutcome = (CallTask)this.argument;
                boolean qualityToggle = actionOutcome.flag;
                FormState groupId = (FormState)this.text;
                BackendClient backendClient = (BackendClient)this.extra;
                Session session2 = (Session)this.dialog;

                // Nothing runs when the condition reports false, so a form picker is never opened
                // for a screen that no longer wants it.
                if (!mainActivityCondition.getAsBoolean()) break;
                String warning7 = (String)actionOutcome.callback;
                JSONObject responseObject = (JSONObject)actionOutcome.owner;
                JSONArray forms = (JSONArray)actionOutcome.payload;
                // The notice toast appears only on success and only when the response has a
                // non-empty "notice". A Toast duration of 1 is Toast.LENGTH_LONG.
                if (qualityToggle && responseObject != null && !responseObject.optString("notice").isEmpty()) {
                    Toast.makeText(mainActivity2, responseObject.optString("notice"), 1).show();
                }
                // On failure the form builder is reopened with a toast, unless handleStatusError
                // took care of the warning, in which case neither happens.
                if (!qualityToggle) {
                    if (!mainActivity2.handleStatusError(warning7)) {
                        Toast.makeText(mainActivity2, warning7, 1).show();
                        mainActivity2.showFormBuilder(groupId);
                    }
                    break;
                }
                // A null or empty form list sends the user back to the form builder with a notice
                // instead of opening an empty picker.
                if (forms == null || forms.length() == 0) {
                    Toast.makeText(mainActivity2, "No reusable forms yet.", 1).show();
                    mainActivity2.showFormBuilder(groupId);
                    break;
                }
                // One title per form, so list positions match indices in forms. A null entry or
                // one without a title gets "Untitled form".
                String[] titles = new String[forms.length()];
                for (int formIndex = 0; formIndex < forms.length(); ++formIndex) {
                    JSONObject form = forms.optJSONObject(formIndex);
                    titles[formIndex] = form == null ? "Untitled form" : form.optString("title", "Untitled form");
                }
                // Choosing an item goes to DialogClickDispatcher with id 0 and the loaded outcome.
                // Pressing Back and cancelling the dialog each go to their own listener with the
                // same FormState.
                new AlertDialog.Builder(mainActivity2)
                        .setTitle(mainActivity2.localize("Reuse a form"))
                        .setItems(titles, new DialogClickDispatcher(mainActivity2, mainActivityCondition, actionOutcome, backendClient, session2, groupId, 0))
                        .setNegativeButton(mainActivity2.localize("Back"), new CancelDialogListener(mainActivity2, groupId, 0))
                        .setOnCancelListener(new DialogCancelListener(mainActivity2, groupId, 0))
                        .show();
                break;
            }
            case 8: {
                MainActivity mainActivity3 = (MainActivity)this.host;
                BackendClient backendClient = (BackendClient)this.payload;
                String statement = (String)this.argument;
                Session session2 = (Session)this.text;
                MainActivityCondition mainActivityCondition = (MainActivityCondition)this.extra;
                FormState formState = (FormState)this.dialog;
                // Loads reusable forms for the given statement and passes the outcome, condition,
                // statement and FormState to ChatListAdapter with id 11 on the UI thread.
                CallTask actionOutcome2 = backendClient.loadReusableForms(session2, statement);
                mainActivity3.runOnUiThread(new ChatListAdapter(mainActivity3, mainActivityCondition, actionOutcome2, statement, formState, 11));
                return;
            }
            case 9: {
                MainActivity mainActivity4 = (MainActivity)this.host;
                EditText queryInput = (EditText)this.payload;
                LinearLayout resultContainer = (LinearLayout)this.argument;
                TextView statusView = (TextView)this.text;
                ScrollView fromInputToggle = (ScrollView)this.extra;
                int[] searchToken = (int[])this.dialog;
                // searchToken is a one-element array shared between runs. Each run increments it
                // before the call and passes the new value, so successive searches get 1, 2, 3 and
                // so on, and the callee receives both the array and its own number.
                mainActivity4.searchContacts(queryInput.getText().toString(), resultContainer, statusView, fromInputToggle, searchToken, ++searchToken[0]);
                return;
            }
            case 10: {
                MainActivity mainActivity5 = (MainActivity)this.host;
                EditText queryInput = (EditText)this.payload;
                LinearLayout resultContainer = (LinearLayout)this.argument;
                TextView statusView = (TextView)this.text;
                AlertDialog picker = (AlertDialog)this.extra;
                int[] searchToken = (int[])this.dialog;
                String query = queryInput.getText().toString();
                // The token is incremented and the results view is reset on the calling thread
                // before the worker thread starts. The search itself runs on a new thread named
                // "dw-user-search", carrying this request id and the shared token.
                int requestId = ++searchToken[0];
                statusView.setText(mainActivity5.localize("Searching..."));
                resultContainer.removeAllViews();
                Session session3 = mainActivity5.activeSession;
                new Thread(new SearchResultsTask(mainActivity5, query, session3, picker, requestId, searchToken, statusView, resultContainer, 1), "dw-user-search").start();
                return;
            }
            case 11: {
                MainActivity mainActivity6 = (MainActivity)this.host;
                Session session4 = (Session)this.payload;
                ListResult contactsResult = (ListResult)this.argument;
                ListResult memberResult = (ListResult)this.text;
                Conversation2 conversation2 = (Conversation2)this.extra;
                ArrayList<String> arrayList = (ArrayList<String>)this.dialog;
                // A result for a session that is no longer active is dropped.
                if (session4 != mainActivity6.activeSession) break;
                // The member picker opens when either list loaded, even if the other failed. Only
                // when both fail is an error shown: the member message if it is not blank,
                // otherwise the contacts message, and a localized fallback when that is null too.
                if (contactsResult.ok || memberResult.ok) {
                    mainActivity6.showMemberPicker(conversation2, arrayList);
                    break;
                }
                String memberPickerErrorMessage = memberResult.message != null && !memberResult.message.trim().isEmpty() ? memberResult.message : contactsResult.message;
                Toast.makeText(mainActivity6, memberPickerErrorMessage == null ? mainActivity6.localize("Could not load contacts.") : memberPickerErrorMessage, 1).show();
                break;
            }
            case 12:
                this.createGroupConversation();
                return;
            case 13: {
                MainActivity mainActivity7 = (MainActivity)this.host;
                ImageButton clearButton = (ImageButton)this.payload;
                LinearLayout resultContainer = (LinearLayout)this.argument;
                Session session4 = (Session)this.text;
                ListResult searchResult = (ListResult)this.extra;
                TextView statusView = (TextView)this.dialog;
                // The clear button is re-enabled and old results are removed before the session
                // check, so even a result that is then dropped leaves the container empty.
                clearButton.setEnabled(true);
                resultContainer.removeAllViews();
                if (session4 != mainActivity7.activeSession) break;
                // A failed search shows its message through screenStateMessage. A successful one
                // renders its items through findFor.
                if (!searchResult.ok) {
                    statusView.setText(mainActivity7.screenStateMessage(searchResult.message));
                    break;
                }
                mainActivity7.findFor(searchResult.items, resultContainer, statusView, clearButton);
                break;
            }
            case 14: {
                MainActivity mainActivity8 = (MainActivity)this.host;
                Session session5 = (Session)this.payload;
                ListResult contactsResult = (ListResult)this.argument;
                TextView statusView = (TextView)this.text;
                Conversation2 conversation = (Conversation2)this.extra;
                LinearLayout rowContainer = (LinearLayout)this.dialog;
                // Results for an inactive session are dropped. Failures show a status message, and
                // successes fill the row container for the conversation.
                if (session5 != mainActivity8.activeSession) break;
                if (!contactsResult.ok) {
                    statusView.setText(mainActivity8.screenStateMessage(contactsResult.message));
                    break;
                }
                mainActivity8.populateContactRows(conversation, contactsResult.items, rowContainer, statusView);
                break;
            }
            case 15: {
                MainActivity mainActivity9 = (MainActivity)this.host;
                Dialog dialog = (AlertDialog)this.payload;
                Session session6 = (Session)this.argument;
                ListResult invitesResult = (ListResult)this.text;
                ArrayList<ContactInvite> acceptedInvites = (ArrayList<ContactInvite>)this.extra;
                Runnable actionCallback = (Runnable) this.dialog;
                // Nothing happens if the dialog has closed, the session changed or the load
                // failed. In that case the callback does not run either.
                if (!dialog.isShowing() || session6 != mainActivity9.activeSession || !invitesResult.ok) break;
                // Only accepted, non-null invites are added to the caller's list, which is kept in
                // place rather than replaced, and then the callback runs once.
                for (ContactInvite invite : (ArrayList<ContactInvite>)invitesResult.items) {
                    if (invite == null || !invite.isAccepted()) continue;
                    acceptedInvites.add(invite);
                }
                actionCallback.run();
                break;
            }
            case 16:
                this.syncMessages();
                return;
            case 17: {
                MainActivity mainActivity22 = (MainActivity)this.host;
                Conversation2 conversation = (Conversation2)this.payload;
                LinearLayout messageList = (LinearLayout)this.argument;
                ScrollView chatScroll2 = (ScrollView)this.text;
                SearchPanel overlay3 = (SearchPanel)this.extra;
                String conversationKey = (String)this.dialog;
                // Scrolling is skipped when the open chat, message list or scroll view has changed
                // since the task was queued. When an overlay was captured, the panel currently
                // attached to the scroll view must also be that same overlay.
                if (mainActivity22.currentChat != conversation
                        || mainActivity22.messageList != messageList
                        || mainActivity22.chatScroll != chatScroll2
                        || overlay3 != null && SearchPanel.findFor(chatScroll2) != overlay3) break;

                // Child rows are scanned in order, and the first whose tag is a ChatMessage with
                // the wanted id is used. If no row matches, the task ends without scrolling.
                View target = null;
                for (int i2 = 0; i2 < messageList.getChildCount(); ++i2) {
                    View child = messageList.getChildAt(i2);
                    Object tag = child.getTag();
                    // The target row is found by the ChatMessage stored as the view's tag, so rows
                    // without such a tag are never matched.
                    if (tag instanceof ChatMessage && conversationKey.equals(
                            ((ChatMessage)tag).id)) {
                        target = child;
                        break;
                    }
                }
                if (target == null) break;

                // formatDuration is set to false before scrolling, and only when a target row was
                // found.
                mainActivity22.formatDuration = false;
                // Places the row a third of the viewport from the top. With top 900 and height 600
                // the result is 700, and with top 100 it is max(0, -100) = 0, so the scroll never
                // goes negative.
                int desiredTop = Math.max(0, target.getTop() - chatScroll2.getHeight() / 3);
                // With an overlay present, the view jumps straight to the position and the
                // highlight pulse is skipped.
                if (overlay3 != null) {
                    chatScroll2.scrollTo(0, desiredTop);
                    break;
                }
                chatScroll2.smoothScrollTo(0, desiredTop);
                // The smooth scroll still happens, but the pulse is skipped when a search panel is
                // attached to the scroll view.
                if (SearchPanel.hasPanelFor(chatScroll2)) break;
                // Any running animation is cancelled and the scale reset to 1 first, so repeated
                // pulses always start from normal size. The row grows to 1.025 over 130 ms, and
                // ServiceTaskRunnable with id 15 runs when it ends.
                target.animate().cancel();
                target.setScaleX(1f);
                target.setScaleY(1f);
                target.animate().scaleX(1.025f).scaleY(1.025f)
                            .setDuration(130L)
                            .withEndAction(new ServiceTaskRunnable(target, 15))
                            .start();
                break;
            }
            case 18: {
                final MainActivity mainActivity = (MainActivity)this.host;
                final Conversation2 conversation = (Conversation2)this.payload;
                final ChatMessage parentMessage = (ChatMessage)this.argument;
                final Session session = (Session)this.text;
                final String message = (String)this.extra;
                final Consumer<Boolean> callback = (Consumer<Boolean>)this.dialog;
                boolean success = true;
                try {
                    String sentTitle;
                    // Success needs both the send result's flag and a non-empty remoteId on the
                    // parent message after the send.
                    if (!mainActivity.session2.sendViewOnce(conversation, parentMessage, session).c
                            || (sentTitle = parentMessage.remoteId) == null || sentTitle.isEmpty()) {
                        success = false;
                    }
                } catch (RuntimeException error) {
                    Log.w("EagleMain", "View-once send failed", error);
                    success = false;
                }
                // The outcome, with the message, conversation and the caller's Boolean consumer,
                // goes to MainActivityUiTask with id 3 on the UI thread.
                mainActivity.runOnUiThread(
                        new MainActivityUiTask(
                                mainActivity, success, parentMessage, message, conversation, callback, 3));
                return;
            }
            case 19: {
                ScrollFocusRestorer scrollFocusRestorer = (ScrollFocusRestorer)this.host;
                final Conversation2 conversation = (Conversation2)this.payload;
                final LinearLayout messageList = (LinearLayout)this.argument;
                final ScrollView chatScroll2 = (ScrollView)this.text;
                final Session session7 = (Session)this.extra;
                final String conversationKey = (String)this.dialog;
                MainActivity mainActivity2 = scrollFocusRestorer.activity;
                // Pending refreshes are flushed only when the chat, list, scroll view and session
                // all still match those captured, the recomputed conversation key equals the
                // captured one and no search panel is open. A change in any of these skips the
                // flush.
                if (mainActivity2.currentChat == conversation
                        && mainActivity2.messageList == messageList
                        && mainActivity2.chatScroll == chatScroll2
                        && mainActivity2.activeSession == session7
                        && conversationKey.equals(mainActivity2.computeConversationKey())
                        && !SearchPanel.hasPanelFor(chatScroll2)) {
                    mainActivity2.flushPendingRefreshes();
                }
                break;
            }
            case 20: {
                TranslationEngine translationEngine2 = (TranslationEngine)this.host;
                AtomicBoolean atomicBoolean = (AtomicBoolean)this.payload;
                Boolean bl = (Boolean)this.argument;
                MultiActionTask multiActionTask = (MultiActionTask)this.text;
                ClosableProgressListener closableProgressListener = (ClosableProgressListener)this.extra;
                AtomicInteger atomicInteger = (AtomicInteger)this.dialog;
                Handler mainThreadHandler2 = translationEngine2.mainHandler;
                // atomicBoolean is the shared done flag for every callback of one preparation.
                // Once it is set, later callbacks return at once.
                if (atomicBoolean.get()) break;
                // A successful result wins only if its compareAndSet sets the flag first. It then
                // removes the pending multiActionTask from the main handler so that task does not
                // also run, and reports readiness.
                if (Boolean.TRUE.equals(bl)) {
                    if (!atomicBoolean.compareAndSet(false, true)) break;
                    mainThreadHandler2.removeCallbacks(multiActionTask);
                    closableProgressListener.onResult("Translation languages are ready.", true);
                    break;
                }
                // Each failure decrements the shared counter, and only the one that brings it to
                // zero reports failure. For example, with a counter of 3, two failures leave 2 and
                // then 1 and stop, and the third reaches 0 and reports, unless a success has
                // already set the flag.
                if (atomicInteger.decrementAndGet() != 0 || !atomicBoolean.compareAndSet(false, true)) break;
                mainThreadHandler2.removeCallbacks(multiActionTask);
                closableProgressListener.onResult("Phone translation models could not be prepared; another engine will be tried.", false);
                break;
            }
            default: {
                TranslationEngine translationEngine3 = (TranslationEngine)this.host;
                String sourceText = (String)this.payload;
                String sourceLanguage = (String)this.argument;
                String targetLanguage = (String)this.text;
                String correctedText = (String)this.extra;
                Session generation = (Session)this.dialog;
                BackendClient backendClient2 = translationEngine3.catalogSource;
                BackendClient backendClient3 = (BackendClient)backendClient2.context;
                // The correction is saved only when the catalog client is configured and the
                // session is remote with a non-blank token. Otherwise the branch exits without
                // logging anything.
                if (!backendClient2.isConfigured() || generation == null) break;
                String token = generation.sessionToken;
                if (!generation.remote || token == null || token.trim().isEmpty()) break;
                try {
                    JSONObject correction = new JSONObject();
                    // Null fields get defaults: "" for both texts, "Auto" for the source language
                    // and "English" for the target language. Values that are present are trimmed.
                    correction.put("sourceText", sourceText == null ? "" : sourceText.trim());
                    correction.put("sourceLanguage", sourceLanguage == null ? "Auto" : sourceLanguage.trim());
                    correction.put("targetLanguage", targetLanguage == null ? "English" : targetLanguage.trim());
                    correction.put("translation", correctedText == null ? "" : correctedText.trim());
                    // As with message actions, the RPC transport wraps the correction under
                    // "payload", and the other transport posts it directly to the
                    // saveTranslationCorrection function with the session token.
                    JSONObject response = backendClient3.usesRpc()
                            ? backendClient2.callRpc(generation, "dw_save_translation_correction", new JSONObject().put("payload", correction))
                            : backendClient2.request("POST", backendClient3.functionsBaseUrl().concat("/functions/saveTranslationCorrection"), token, correction);
                    JSONObject saved = response.optJSONObject("result");
                    // Saving counts as done only when the result carries a non-empty objectId.
                    // Anything else logs the server's error text or a default message and stops.
                    if (saved == null || saved.optString("objectId").isEmpty()) {
                        Log.w("EagleMain", response.optString("error", "Correction could not be saved."));
                        break;
                    }
                    saved.toString();
                    return;
                } catch (Exception error) {
                    Log.w("EagleMain", "Correction could not be saved.", error);
                }
            }
        }
    }

    /**
     * Uploads an optional group avatar, validates the title and members, creates the group on the
     * backend and builds a local Conversation2 from the response. The success or failure is then
     * posted to BackgroundTaskRunner with id 9 on the UI thread. The slots hold the avatar bytes
     * in a one-element array, the create button, the title, the picked contacts and the picker
     * dialog.
     */
    private final void createGroupConversation() {
        {
            MainActivity mainActivity4 = (MainActivity)this.host;
            byte[][] avatarMedia = (byte[][])this.payload;
            final Button createButton = (Button)this.argument;
            String title = (String)this.text;
            java.util.ArrayList<Contact> members = (java.util.ArrayList<Contact>)this.extra;
            AlertDialog pickerDialog = (AlertDialog)this.dialog;

            Session previewGeneration = mainActivity4.activeSession;
            String avatarUrl;
            String avatarPreviewUrl;
            // An upload happens only when the first byte array is present and not empty. The file
            // name is "dw-avatar-group-" plus the current milliseconds, with ".webp" and
            // image/webp for WebP data, or ".jpg" and image/jpeg otherwise.
            if (avatarMedia[0] != null && avatarMedia[0].length > 0) {
                LabeledValue avatarField =
                        mainActivity4.session2.uploadMedia(
                                "dw-avatar-group-"
                                        + System.currentTimeMillis()
                                        + (ImagePaths.isWebp(avatarMedia[0])
                                        ? ".webp"
                                        : ".jpg"),
                        ImagePaths.isWebp(avatarMedia[0])
                                ? "image/webp"
                                : "image/jpeg",
                        avatarMedia[0],
                        previewGeneration);
                // If the upload fails, ButtonTaskRunnable with id 2 is posted and the method
                // returns. No group is created and no result is posted to BackgroundTaskRunner.
                if (!avatarField.success) {
                    mainActivity4.runOnUiThread(new ButtonTaskRunnable(mainActivity4, createButton, 2));
                    return;
                }
                avatarUrl = avatarField.url;
                avatarPreviewUrl = avatarField.previewUrl;
            } else {
                avatarPreviewUrl = "";
                avatarUrl = "";
            }

            ConnectionSpecBuilder result;
            final BackendClient backend = mainActivity4.session2;
            final BackendClient config = (BackendClient)backend.context;
            // Checks run in order: server configuration, then a non-blank session token, then a
            // non-blank title, then at least one member. The first failure becomes the result.
            if (!backend.isConfigured()) {
                result =
                        new ConnectionSpecBuilder(
                                false, null, "Eagle server configuration is missing.", false);
            } else if (previewGeneration == null || previewGeneration.sessionToken == null || previewGeneration.sessionToken.trim().isEmpty()) {
                result = new ConnectionSpecBuilder(false, null, "Remote session required.", false);
            } else {
                String cleanedTitle = title.trim();
                if (cleanedTitle.isEmpty()) {
                    result = new ConnectionSpecBuilder(false, null, "Enter a group name.", false);
                } else if (members.isEmpty()) {
                    result = new ConnectionSpecBuilder(false, null, "Select at least one member.", false);
                } else {
                    try {
                        org.json.JSONArray targets = new org.json.JSONArray();
                        for (Contact contact : members) {
                            // Null contacts and blank normalized emails are skipped, and
                            // containsValue keeps each address only once. Two contacts whose
                            // emails normalize to the same key therefore produce one entry.
                            String targetAddress = contact == null ? "" : AccountStore.normalizeKey(contact.email);
                            if (!targetAddress.isEmpty() && !BackendClient.containsValue(targetAddress, targets)) {
                                targets.put(targetAddress);
                            }
                        }

                        org.json.JSONObject group = new org.json.JSONObject();
                        group.put("title", cleanedTitle);
                        group.put("type", "Group");
                        group.put("members", targets);
                        // memberIdentifiers is built from the full picked list, not from the
                        // deduplicated targets.
                        group.put(
                                "memberIdentifiers",
                                BackendClient.memberIdentifiers(members));
                        org.json.JSONObject envelope =
                                config.usesRpc()
                                        ? backend.callRpc(
                                                previewGeneration,
                                                "dw_create_conversation",
                                                new org.json.JSONObject()
                                                        .put("payload", group))
                                        : backend.request(
                                                "POST",
                                                config.functionsBaseUrl() + "/functions/createDWConversation",
                                                previewGeneration.sessionToken,
                                                group);
                        org.json.JSONObject row = envelope.optJSONObject("result");
                        // Creation counts as a success only when the result has a non-blank
                        // conversationId. Otherwise the server's error text or "Group creation
                        // failed." is reported.
                        if (row == null || row.optString("conversationId").trim().isEmpty()) {
                            result =
                                    new ConnectionSpecBuilder(
                                            false,
                                            null,
                                            envelope.optString("error", "Group creation failed."),
                                            false);
                        } else {
                            // A non-empty avatar is attached with a separate call after the
                            // conversation exists, because the create request itself carries no
                            // avatar.
                            if (!avatarUrl.trim().isEmpty()) {
                                backend.updateConversationAvatar(
                                        row.optString("conversationId"),
                                        avatarUrl,
                                        avatarPreviewUrl,
                                        previewGeneration);
                            }

                            // Member addresses come from the server's response, normalized, with
                            // blanks and repeats dropped, rather than from the list that was sent.
                            java.util.ArrayList<String> memberAddresses = new java.util.ArrayList<>();
                            org.json.JSONArray memberRows = row.optJSONArray("members");
                            if (memberRows != null) {
                                for (int index = 0; index < memberRows.length(); index += 1) {
                                    String email =
                                            AccountStore.normalizeKey(memberRows.optString(index));
                                    if (!email.isEmpty() && !memberAddresses.contains(email)) {
                                        memberAddresses.add(email);
                                    }
                                }
                            }

                            // The subtitle counts the server-returned members: one address gives
                            // "1 member", and zero or three give "0 members" or "3 members".
                            Conversation2 created =
                                    new Conversation2(
                                            row.optString("conversationId"),
                                            row.optString("title", cleanedTitle),
                                            memberAddresses.size()
                                                    + (memberAddresses.size() == 1
                                                    ? " member"
                                                    : " members"),
                                            "Group",
                                            0,
                                            false);
                            java.util.ArrayList<ChatMessage> threads = created.messages;
                            created.participants.addAll(memberAddresses);
                            backend.applyChatDetails(created, row, previewGeneration);

                            // The trimmed upload URL is assigned after applyChatDetails, so it is
                            // the final avatar value, and "" when no avatar was uploaded.
                            created.avatarUrl = avatarUrl.trim();
                            org.json.JSONObject lastMessage =
                                    row.optJSONObject("lastMessage");
                            // When the response includes a last message, it is parsed and added to
                            // the messages list. The preview is then taken from that list's first
                            // element.
                            if (lastMessage != null) {
                                threads.add(backend.parseMessage(
                                        lastMessage, previewGeneration, 0));
                                created.preview = BackendClient.messagePreview(threads.get(0));
                            }
                            result = new ConnectionSpecBuilder(true, created, null, false);
                        }
                    } catch (Exception error) {
                        // Any exception from building or sending the request becomes a failure
                        // result with its message, so BackgroundTaskRunner is still posted.
                        result = new ConnectionSpecBuilder(false, null, error.getMessage(), false);
                    }
                }
            }

            mainActivity4.runOnUiThread(
                    new BackgroundTaskRunner(
                            mainActivity4, result, createButton, pickerDialog, 9));
        }
    }

    /**
     * Loads a conversation's messages and posts the outcome to ChatListAdapter with id 29 on the
     * UI thread. A configured client uses either a full fetch or an RPC delta sync with the known
     * cursor, and an unconfigured client falls back to the relay URL. The slots hold the
     * conversation, session, known cursor, scroll view and message container.
     */
    private final void syncMessages() {
        MainActivity mainActivity5 = (MainActivity)this.host;
        Conversation2 conversation2 = (Conversation2)this.payload;
        Session session = (Session)this.argument;
        String knownCursor = (String)this.text;
        ScrollView chatScroll2 = (ScrollView)this.extra;
        LinearLayout messageContainer = (LinearLayout)this.dialog;
        RequestParams requestParams;
        if (mainActivity5.session2.isConfigured()) {
            BackendClient backend = mainActivity5.session2;
            String conversationId = conversation2.id;
            // Without RPC, the whole message list is fetched and no cursor is used.
            if (!((BackendClient)backend.context).usesRpc()) {
                requestParams = backend.fetchMessages(session, conversationId);
            } else if (!backend.isConfigured()) {
                requestParams =
                        new RequestParams(
                                false, new java.util.ArrayList<>(), "Message service is not configured.");
            } else {
                RequestParams syncResult;
                try {
                    org.json.JSONObject object = new org.json.JSONObject();
                    object.put("conversation_key", conversationId);
                    object.put("known_cursor", knownCursor);
                    // At most 180 rows are asked for in one delta call.
                    object.put("row_limit", 180);
                    org.json.JSONObject envelope =
                            backend.callRpc(session, "dw_sync_message_deltas", object);
                    // If the RPC function itself is missing, the fallback sync is used with the
                    // same cursor. Any other error string becomes a failed result with an empty
                    // list.
                    if (envelope.has("error")) {
                        if (BackendClient.isMissingFunction(envelope)) {
                            syncResult = backend.syncMessagesFallback(session, conversationId, knownCursor);
                        } else {
                            String message =
                                    envelope.optString("error");
                            syncResult =
                                    new RequestParams(
                                            false, new java.util.ArrayList<>(), message);
                        }
                    } else {
                        org.json.JSONObject payload = envelope.optJSONObject("result");
                        if (payload == null) {
                            // A response with neither an error nor a result object falls back to a
                            // full fetch.
                            syncResult = backend.fetchMessages(session, conversationId);
                        } else {
                            String returnedCursor = payload.optString("cursor");
                            // A missing "changed" flag counts as true. An explicit false gives an
                            // empty list that still carries the returned cursor.
                            if (!payload.optBoolean("changed", true)) {
                                syncResult =
                                        new RequestParams(
                                                returnedCursor, new java.util.ArrayList<>());
                            } else {
                                org.json.JSONArray deletedRows = payload.optJSONArray("removed_ids");
                                java.util.ArrayList<String> deleted = new java.util.ArrayList<>();
                                if (deletedRows != null) {
                                    for (int index = 0; index < deletedRows.length(); index += 1) {
                                        // Removed ids are trimmed, and blank ones are dropped
                                        // before they are passed on.
                                        String id = deletedRows.optString(index).trim();
                                        if (!id.isEmpty()) {
                                            deleted.add(id);
                                        }
                                    }
                                }
                                // "reset" true makes merge false, so the returned messages are
                                // passed as a fresh list rather than merged. When reset is absent,
                                // merging is the default.
                                boolean merge = !payload.optBoolean("reset", false);
                                syncResult =
                                        backend.parseMessageDeltas(
                                                payload.optJSONArray("messages"),
                                                session,
                                                returnedCursor,
                                                merge,
                                                deleted);
                            }
                        }
                    }
                } catch (Exception error) {
                    // Exceptions become a failed result whose text comes from
                    // BackendClient.errorMessage.
                    syncResult =
                            new RequestParams(
                                    false,
                                    new java.util.ArrayList<>(),
                                    BackendClient.errorMessage(error));
                }

                requestParams = syncResult;
            }
        } else {
            BackendClient backend = mainActivity5.session2;
            String conversationId = conversation2.id;
            RequestParams response;
            // The relay path needs a relay URL. The conversation id is URL-encoded into a GET
            // query, and a null session sends no token.
            if (!backend.hasRelayUrl()) {
                response =
                        new RequestParams(false, new java.util.ArrayList<>(), "Missing DW relay URL.");
            } else {
                try {
                    org.json.JSONArray results =
                            backend.request(
                                    "GET",
                                    ((BackendClient)backend.context).relayBaseUrl()
                                            + "/messages?conversationId="
                                            + BackendClient.urlEncode(conversationId),
                                    session == null ? null : session.sessionToken,
                                    null).optJSONArray("results");
                    java.util.ArrayList<ChatMessage> threads = new java.util.ArrayList<>();
                    if (results != null) {
                        for (int index = 0; index < results.length(); index += 1) {
                            // Each relay row is parsed with its index in the results array, and a
                            // response without "results" gives an empty, successful list.
                            threads.add(backend.parseRelayMessage(results.getJSONObject(index), session, index));
                        }
                    }
                    response = new RequestParams(true, threads, null);
                } catch (Exception error) {
                    response = new RequestParams(false, new java.util.ArrayList<>(), error.getMessage());
                }
            }
            requestParams = response;
        }

        // Every path ends here with one RequestParams, so the UI adapter always runs with the
        // conversation and the views it should update.
        mainActivity5.runOnUiThread(
                new ChatListAdapter(mainActivity5, requestParams, conversation2, chatScroll2, messageContainer, 29));
    }
}

/*
 * Runnable that performs one of four jobs chosen by kind, with each constructor packing its
 * arguments into the same generic fields and run() casting them back in the matching order. Kind 0
 * serializes a form, checks evidence requirements, submits it and posts either a PublishTask or an
 * ActivityTask error handler through runOnUiThread. Kind 1 applies a submission result to the open
 * form dialog. Kind 2 recomputes labels, colours and enabled states for the voice rows. Kind 3
 * uploads an optional avatar, calls a cloud function to register a company group and posts the
 * outcome as a ChatListAdapter task.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatKey;
import app.bridge.MultiHandler;
import util.StringFormatter;
import app.async.CallTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class DeferredUiTask2 implements Runnable {
    /**
     * Selects the branch in run(); kind 3 goes to the default branch, so any value other than 0, 1
     * or 2 behaves like it.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * These generic fields hold different types for each kind; a constructor and its casts in
     * run() must change together, or a ClassCastException follows.
     */
    public final Object primary;
    public final Object secondary;
    public final Object button;
    public final Object session;
    public final Object text;
    public final Object listener;
    public final Object result;
    public final KeyEvent.Callback dialog;
    public final Object extra;

    // Case 0: submit a form response in the background.
    public DeferredUiTask2(MainActivity activity, FormState formState, FormGuard formGuard, Session session, String serverUrl, BackendClient client, Conversation2 conversation, AlertDialog dialog, Button button2, DialogDismisser listener) {
        this.kind = 0;
        this.activity = activity;
        this.primary = formState;
        this.secondary = formGuard;
        this.session = session;
        this.text = serverUrl;
        this.listener = client;
        this.result = conversation;
        this.dialog = dialog;
        this.button = button2;
        this.extra = listener;
    }

    // Case 1: show the outcome of a form submission while its dialog is still open.
    public DeferredUiTask2(MainActivity activity, ChatKey chatSync, String chatId, Session session, BackendClient client, FormEvidenceAttacher fieldUploads, AlertDialog dialog2, CallTask message, ArrayList fetchRequests, String chatSid) {
        this.kind = 1;
        this.activity = activity;
        this.primary = chatSync;
        this.text = chatId;
        this.session = session;
        this.listener = client;
        this.secondary = fieldUploads;
        this.dialog = dialog2;
        this.result = message;
        this.button = fetchRequests;
        this.extra = chatSid;
    }

    // Case 2: refresh the voice pack download and personal voice rows.
    public DeferredUiTask2(MainActivity activity, TextView creditsView, TextView subscriptionView, Button signInButton, Spinner ownerSpinner, TextView updateSubscriptionSpinner, TextView buyFormat, Button buyId, Button subscriptionFormat, Button formats) {
        this.kind = 2;
        this.activity = activity;
        this.primary = creditsView;
        this.secondary = subscriptionView;
        this.button = signInButton;
        this.session = ownerSpinner;
        this.text = updateSubscriptionSpinner;
        this.listener = buyFormat;
        this.result = buyId;
        this.dialog = subscriptionFormat;
        this.extra = formats;
    }

    // Case 3: register a company group, uploading its avatar first.
    public DeferredUiTask2(MainActivity activity, byte[][] binaryHolder, Session formState, Button signInButton, String serverUrl, String result, String result2, String result3, String result4, AlertDialog dialog) {
        this.kind = 3;
        this.activity = activity;
        this.primary = binaryHolder;
        this.session = formState;
        this.button = signInButton;
        this.text = serverUrl;
        this.secondary = result;
        this.listener = result2;
        this.result = result3;
        this.extra = result4;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                FormState formState = (FormState) primary;
                FormGuard formGuard = (FormGuard) secondary;
                Session session = (Session) this.session;
                String serverUrl = (String) text;
                BackendClient client = (BackendClient) listener;
                Conversation2 conversation = (Conversation2) result;
                AlertDialog dialog = (AlertDialog) this.dialog;
                Button button = (Button) this.button;
                DialogDismisser listener = (DialogDismisser) extra;
                try {
                    // The body is built first so later steps can add to it; any exception from
                    // here on, including from the checks, reaches the catch and is reported
                    // through ActivityTask with code 4.
                    JSONObject body = MainActivity.formToJson(formState);
                    // warnIfClosed runs twice, once here and once just before createForm, so the
                    // second check also covers the time spent on evidence checks.
                    formGuard.warnIfClosed();
                    // Evidence fields need a signed-in cloud session before the form is sent.
                    if ("vps".equals(formState.label)) {
                        boolean evidence = false;
                        // The loop does not stop at a match; |= makes evidence true if at least
                        // one field passes isFileType, e.g. three fields where only the second
                        // passes give true.
                        for (QuestionDraft field : formState.fields) evidence |= AppPrefs.isFileType(field.type);
                        if (evidence) {
                            // The requirement holds only when the session is non-null, signed in
                            // and remote, the cloud config is Supabase and the server passes
                            // isKnownServer.
                            AppPrefs.requireInput("Sign in to the team service to publish evidence fields.", session != null && session.signedIn && session.remote && activity.cloudConfig.isSupabase() && CommunicatorUtils.isKnownServer(serverUrl));
                            new MultiHandler(6).fetchEvidenceCapabilities(session.sessionToken, formGuard);
                        }
                    }
                    // The request id is derived from the body text as it stands before the
                    // requestId key is added.
                    if ("vps".equals(formState.label)) body.put("requestId", formState.validator.getRequestId(body.toString()));
                    formGuard.warnIfClosed();
                    // Whatever the CallTask holds goes to PublishTask; only exceptions thrown up
                    // to this point take the catch path.
                    CallTask result = client.createForm(conversation, body, session);
                    activity.runOnUiThread(new PublishTask(activity, formGuard, formState, result, dialog, button, session, conversation, listener));
                } catch (Exception exc) {
                    activity.runOnUiThread(new ActivityTask(activity, formState, formGuard, (Object) dialog, (Object) button, exc, 4));
                }
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                ChatKey chatSync = (ChatKey) primary;
                String chatId = (String) text;
                Session session = (Session) this.session;
                BackendClient client = (BackendClient) listener;
                FormEvidenceAttacher fieldUploads = (FormEvidenceAttacher) secondary;
                AlertDialog dialog2 = (AlertDialog) dialog;
                CallTask message = (CallTask) result;
                ArrayList fetchRequests = (ArrayList) button;
                String chatSid = (String) extra;
                // Drops the result silently if anything changed since submission: the chat no
                // longer accepts text, the activity's session or client was replaced (compared by
                // identity), the uploader closed, the activity is ending, or the dialog was
                // closed.
                if (!MainActivity.acceptsText(chatSync, chatId) || activity.currentSession != session || activity.session2 != client || (fieldUploads != null && !fieldUploads.uploader.isOpen()) || activity.isFinishing() || activity.isDestroyed() || !dialog2.isShowing()) return;
                // flag marks success; on failure, callback carries the error message.
                if (message.flag) {
                    dialog2.dismiss();
                    Toast.makeText(activity, activity.localize("Response saved."), 0).show();
                    View chatBody = activity.contentContainer;
                    if (chatBody != null) {
                        View forms = chatBody.findViewWithTag("chat:forms-pin");
                        if (forms instanceof FormsPinView) {
                            FormsPinView formsPin = (FormsPinView) forms;
                            // A pin that is mid-load is only flagged pending, so no second load
                            // starts; otherwise loadForms is called with 0.
                            if (formsPin.loading) formsPin.pending = true;
                            else formsPin.loadForms(0);
                        }
                    }
                    return;
                }
                String errorMessage = (String) message.callback;
                // If handleSessionError consumes the message, the dialog is left as it is and no
                // error is shown.
                if (activity.handleSessionError(errorMessage)) return;
                // -1 is DialogInterface.BUTTON_POSITIVE; the submit button is re-enabled and its
                // label set back to chatSid.
                Button submitButton = dialog2.getButton(-1);
                submitButton.setEnabled(true);
                submitButton.setText(chatSid);
                // Each holder's question view leaves its busy state so it can be edited again;
                // holders without a question view are skipped.
                Iterator iterator = fetchRequests.iterator();
                while (iterator.hasNext()) {
                    ViewBindingHolder holder = (ViewBindingHolder) iterator.next();
                    QuestionView question = holder.selection;
                    if (question != null) {
                        question.busy = false;
                        question.updateEnabled();
                    }
                }
                activity.showDialogError(dialog2, errorMessage);
                break;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                TextView creditsView = (TextView) primary;
                TextView subscriptionView = (TextView) secondary;
                TextView tvBuyId = (Button) button;
                AdapterView adapterView = (Spinner) session;
                TextView tvSub = (TextView) text;
                TextView tvBuyName = (TextView) listener;
                TextView tvSubFormat = (Button) result;
                Button button2 = (Button) dialog;
                Button button3 = (Button) extra;
                ProgressState state = mainActivity.api.cloneStore.buildState();
                boolean enabled = state.enabled;
                boolean visible = state.visible;
                boolean cancellable = state.cancellable;
                boolean baked = false;
                AppStore engine = mainActivity.api;
                if (engine != null) {
                    EngineHealthStore health = engine.cacheKeys;
                    // baked is true when the English or the Chinese personal key revision is
                    // current, and stays false when api is null.
                    baked = health.isRevisionCurrent(EngineHealthStore.personalKey("English"))
                        || health.isRevisionCurrent(EngineHealthStore.personalKey("Chinese"));
                }
                mainActivity.updateDownloadState(creditsView, cancellable, visible, baked);
                subscriptionView.setText(mainActivity.localize(state.message) + "  ·  156 MB");
                subscriptionView.setTextColor(cancellable || visible ? mainActivity.accentColor2 : mainActivity.mutedColor);
                // Label priority: cancellable first, then a disabled state, then visible, then any
                // progress; e.g. cancellable false, enabled true, visible false and percent 40
                // give Resume, and percent 0 gives Download.
                tvBuyId.setText(mainActivity.localize(cancellable ? "Remove" : !enabled ? "Unavailable" : visible ? "Pause" : state.percent > 0 ? "Resume" : "Download"));
                // Because cancellable alone enables the button, the Remove label is never dimmed.
                MainActivity.setEnabledDimmed(tvBuyId, cancellable || enabled);
                // String.valueOf turns a missing selection into the text null, which is then
                // passed to the profile lookups.
                String selectedWorld = String.valueOf(adapterView.getSelectedItem());
                boolean worldMapped = mainActivity.api.profileStore.isProfileReady(selectedWorld);
                ArrayList words = mainActivity.api.profileStore.getReadyLanguages();
                String voicePrefix = mainActivity.localize("Personal voice - English / Chinese") + "  ·  ";
                String recordedText;
                // With no ready languages the row reads None recorded; otherwise StringFormatter
                // builds the Recorded prefix with the ": " separator and the languages follow,
                // joined by ", ".
                if (words.isEmpty()) {
                    recordedText = mainActivity.localize("None recorded");
                } else {
                    StringBuilder recordedBuilder = new StringBuilder();
                    StringFormatter.appendLocalized(mainActivity, "Recorded", recordedBuilder, ": ");
                    recordedText = recordedBuilder.append(TextUtils.join(", ", words)).toString();
                }
                tvSub.setText(voicePrefix + recordedText);
                tvBuyName.setText(worldMapped ? mainActivity.localize("Voice recorded for ").concat(selectedWorld) : mainActivity.localize("Read the phrase once in a quiet place"));
                tvBuyName.setTextColor(worldMapped ? mainActivity.accentColor2 : mainActivity.mutedColor);
                tvSubFormat.setText(mainActivity.localize(worldMapped ? "Record again" : "Record voice"));
                // Recording is offered only for English or Chinese, and the last button needs a
                // voice already recorded for the selection.
                MainActivity.setEnabledDimmed(button2, AppStore.isEnglishOrChinese(selectedWorld));
                MainActivity.setEnabledDimmed(button3, worldMapped);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                byte[][] binaryHolder = (byte[][]) primary;
                Session formState = (Session) this.session;
                Button button = (Button) this.button;
                String serverUrl = (String) text;
                String result = (String) secondary;
                String result2 = (String) listener;
                String result3 = (String) this.result;
                String result4 = (String) extra;
                AlertDialog dialog = (AlertDialog) this.dialog;
                boolean paused = MainActivity.previewsPaused;
                String logoKey = "";
                String logoLabel = "";
                // A missing or empty avatar leaves logoKey and logoLabel empty, which later skips
                // setting the avatar.
                if (binaryHolder[0] != null && binaryHolder[0].length > 0) {
                    // The file name embeds the current time in milliseconds, so uploads made in
                    // different milliseconds get different names.
                    LabeledValue uploaded = activity.session2.uploadFile("dw-avatar-company-" + System.currentTimeMillis() + ".jpg", "image/jpeg", binaryHolder[0], formState);
                    // A failed upload stops the whole registration: the button task is posted and
                    // no registration request is sent.
                    if (!uploaded.enabled) { activity.runOnUiThread(new ButtonTaskRunnable(activity, button, 3)); return; }
                    logoKey = uploaded.key;
                    logoLabel = uploaded.label;
                }
                BackendClient client = activity.session2;
                CallTask outcome;
                // The checks run in order: a non-Supabase backend first, then missing backend
                // config or a blank session token; each gives a failed CallTask with no network
                // call.
                if (!((BackendClient) client.context).isSupabase()) outcome = new CallTask(false, null, null, "Company groups require Acme Messenger Online.", 2);
                else if (!client.isBackendConfigured() || formState == null || formState.sessionToken == null || formState.sessionToken.trim().isEmpty()) outcome = new CallTask(false, null, null, "Remote session required.", 2);
                else {
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("name", serverUrl.trim());
                        payload.put("handle", result.trim());
                        // Description is the only field mapped to an empty string when null; the
                        // others are trimmed or normalized directly.
                        payload.put("description", result2 == null ? "" : result2.trim());
                        payload.put("website", result3.trim());
                        payload.put("contactEmail", AccountStore.normalizeKey(result4));
                        JSONObject rpcBody = new JSONObject();
                        // The cloud function receives the fields wrapped under a single payload
                        // key.
                        rpcBody.put("payload", payload);
                        outcome = client.parseCompanyGroup(formState, "Company registration failed.", client.invokeCloudFunction(formState, "dw_register_company_group", rpcBody));
                        ApprovalRecord request = (ApprovalRecord) outcome.owner;
                        Conversation2 created = (Conversation2) outcome.payload;
                        // The avatar is attached only after a successful registration that
                        // returned a conversation; the trimmed key is then copied into the local
                        // conversation and any approval request.
                        if (outcome.flag && created != null && !logoKey.trim().isEmpty()) {
                            client.setConversationAvatar(created.id, logoKey, logoLabel, formState);
                            created.avatarUrl = logoKey.trim();
                            if (request != null) request.note = logoKey.trim();
                        }
                    } catch (Exception queryException) {
                        // Any exception becomes a failed outcome carrying its message, so the UI
                        // task below is still posted.
                        outcome = new CallTask(false, null, null, queryException.getMessage(), 2);
                    }
                }
                // Each path that gets past the upload step ends here and posts one ChatListAdapter
                // task with the chosen outcome.
                activity.runOnUiThread(new ChatListAdapter(activity, formState, outcome, button, dialog, 26));
                break;
            }
        }
    }
}

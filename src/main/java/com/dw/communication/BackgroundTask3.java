/*
 * Runs one of five jobs chosen by the mode given to a constructor. It reads its inputs from the
 * owner, first, second, third and state slots, whose types depend on that mode. Modes 0 and 1
 * compute a result and hand it to the UI thread through runOnUiThread. Mode 2 applies the outcome
 * of a company-group join to the activity, and mode 3 starts mini-app speech. Every other mode,
 * including the 4 set by the translation constructor, sends a request to remove a translation
 * correction. The typed constructors fix the slot layout for modes 2 and 4, while the general
 * constructor leaves the caller to match slots to the mode.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import app.async.CallTask;
import util.StringFormatter;

public final class BackgroundTask3 implements Runnable {

    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object state;

    /**
     * Selects the branch in run: values 0 to 3 have their own cases, and any other value falls to
     * the default branch.
     */
    public final int mode;

    /**
     * Stores the slots exactly as given, so the caller must put in each slot the type that the
     * chosen mode casts it to, or run throws ClassCastException.
     */
    public BackgroundTask3(Activity activity, Object first, Object second, Object third, Object state, int mode) {
        this.mode = mode;
        this.owner = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.state = state;
    }

    /**
     * Fixes mode 2 and places the join outcome in first, the original record in second, the
     * completion callback in third and the session in state, matching the casts in case 2.
     */
    public BackgroundTask3(MainActivity activity, Session session, CallTask outcome,
                    ApprovalRecord original, Runnable completion) {
        this.mode = 2;
        this.owner = activity;
        this.state = session;
        this.first = outcome;
        this.second = original;
        this.third = completion;
    }

    /**
     * Fixes mode 4, with the target language in first and the text in second, the reverse of the
     * parameter order; the default branch reads them back in that same layout.
     */
    public BackgroundTask3(TranslationEngine engine, String text, String from, String to, Session session) {
        this.mode = 4;
        this.owner = engine;
        this.second = text;
        this.third = from;
        this.first = to;
        this.state = session;
    }

    @Override
    public final void run() {

        switch (mode) {

            case 0: {

                MainActivity activity = (MainActivity) owner;

                Conversation2 conversation = (Conversation2) first;
                String fileName = (String) second;
                String mimeType = (String) third;
                Session session = (Session) state;

                // The avatar update runs here, in the calling thread. Its result is passed with
                // the session, conversation and file name to a ChatListAdapter runnable posted to
                // the UI thread.
                androidx.fragment.app.a_2 outcome = activity.session2.setConversationAvatar(conversation.id, fileName, mimeType, session);

                activity.runOnUiThread(new ChatListAdapter(activity, session, outcome, conversation, fileName));

                break;
            }

            case 1: {

                MainActivity activity = (MainActivity) owner;

                final PeerModelInfo resource = (PeerModelInfo) first;
                ProgressBar progressBar = (ProgressBar) second;
                TextView statusView = (TextView) third;
                AlertDialog dialog = (AlertDialog) state;

                // A one-slot array lets the listener share and change this value with the method
                // that created it; it starts at -1.
                int[] lastProgress = new int[] { -1 };

                LanguagePackManager languagePackManager = activity.chatController;
                ModelManager modelManager = activity.chatCache;
                BackupTask voicePackManager = activity.api.voiceModels;

                TranslationCallback listener = new TranslationCallback(
                        activity,
                        lastProgress,
                        progressBar,
                        statusView,
                        1
                );

                TextFlags result;

                // Three outcomes. A null resource or a blank peer key gives an error result. An
                // installed resource gives a result built with 2 and both flags true; for a
                // display name of "Spanish" its text is "Spanish is already available.". Otherwise
                // a peer download starts and reports progress through the listener.
                if (resource == null || resource.peerKey.trim().isEmpty()) {
                    result = TextFlags.of("The internet peer source is unavailable.");
                } else if (ChatUtils.isResourceInstalled(languagePackManager, modelManager,
                        voicePackManager, resource)) {
                    result = new TextFlags(
                            2,
                            StringFormatter.concatTo(
                                    new StringBuilder(),
                                    resource.displayName,
                                    " is already available."
                            ),
                            true,
                            true
                    );
                } else {
                    result = PeerTransfers.startPeerDownload(
                            activity,
                            languagePackManager,
                            modelManager,
                            voicePackManager,
                            resource,
                            listener,
                            false
                    );
                }

                // All three branches reach this point, so the dialog and the result are always
                // passed on to the UI thread.
                activity.runOnUiThread(
                        new AttachmentPreparer(activity, dialog, result, 12)
                );

                break;
            }

            case 2: {

                MainActivity activity = (MainActivity) owner;

                Session session = (Session) state;
                CallTask result = (CallTask) first;
                ApprovalRecord original = (ApprovalRecord) second;
                Runnable completion = (Runnable) third;

                // The outcome is dropped when the captured session is no longer the activity's
                // current one, so a response that arrives after a session change leaves the
                // activity alone.
                if (session != activity.currentSession) {
                    return;
                }

                // A failed call shows the callback text, passed through companyGroupMessage, and
                // returns before any record or list changes.
                if (!result.flag) {
                    Toast.makeText(
                            activity,
                            activity.companyGroupMessage((String) result.callback),
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }

                ApprovalRecord updated = (ApprovalRecord) result.owner;
                Conversation2 group = (Conversation2) result.payload;

                // Copies the approval fields onto the caller's own record object in place. The
                // copy is skipped when either record is null.
                if (updated != null && original != null) {
                    original.approved = updated.approved;
                    original.reviewStatus = updated.reviewStatus;
                    original.priority = updated.priority;
                }

                // The completion callback runs after the copy, so it sees the updated fields, and
                // before any toast or navigation below.
                if (completion != null) {
                    completion.run();
                }

                // A record that is still pending after the update only confirms the request.
                // Without a group, an unavailable message is shown. Otherwise the record is marked
                // approved and the group is opened.
                if (original != null && original.isPending()) {
                    StringFormatter.showToast(
                            activity,
                            "Join request sent.",
                            activity,
                            Toast.LENGTH_SHORT
                    );
                } else if (group == null) {
                    StringFormatter.showToast(
                            activity,
                            "This company group is temporarily unavailable.",
                            activity,
                            Toast.LENGTH_LONG
                    );
                } else {
                    if (original != null) {
                        original.approved = true;
                        original.reviewStatus = "approved";
                    }

                    // Entries matched by the predicate built from the result are removed before
                    // the group is inserted at index 0, so it appears once and first. The
                    // conversation cache is then saved from that reordered list.
                    activity.groups.removeIf(new ChatIdPredicate(result, 0));
                    activity.groups.add(0, group);

                    activity.chatStore.updateConversationCache(activity.groups);

                    activity.showConversation(group, false);
                }

                break;
            }

            case 3: {

                MiniAppActivity activity = (MiniAppActivity) owner;
                Runnable fallback = (Runnable) first;

                String utteranceId = (String) second;
                String text = (String) third;
                String language = (String) state;

                // The speech engine is created on first use, but not once the activity is
                // destroyed; in that case it stays null.
                if (activity.audioSession == null && !activity.destroyed) {
                    activity.audioSession = new AppStore(activity, false);
                }

                AppStore engine = activity.audioSession;

                // Without an engine nothing is spoken. The caller's fallback runs if there is one;
                // otherwise an error event is sent for this utterance id.
                if (engine == null) {
                    if (fallback != null) {
                        fallback.run();
                    } else {
                        activity.sendSpeechEvent(
                                utteranceId,
                                "error",
                                "The speech engine is unavailable."
                        );
                    }
                    return;
                }

                // These holders start false or empty for this call and are shared only with the
                // callback object given to speak.
                AtomicBoolean completed = new AtomicBoolean(false);
                AtomicBoolean usedFallback = new AtomicBoolean(false);
                AtomicReference<String> spoken = new AtomicReference<>("");

                // The engine's utterance id is built by withPrefix from "miniapp:" and the
                // mini-app's own utterance id.
                engine.speak(
                        text,
                        language,
                        StringFormatter.withPrefix("miniapp:", utteranceId),
                        true,
                        new CallRecordSource(
                                activity,
                                usedFallback,
                                utteranceId,
                                completed,
                                fallback,
                                spoken
                        )
                );

                break;
            }

            default: {

                BackendClient store = ((TranslationEngine) owner).catalogSource;
                BackendClient client = (BackendClient) store.context;
                String text = (String) second;
                String sourceLanguage = (String) third;
                String targetLanguage = (String) first;
                Session session = (Session) state;

                // Nothing is sent without a configured backend and a session that is signed in
                // with a non-blank token; each of these checks returns silently.
                if (!store.isBackendConfigured() || session == null) {
                    return;
                }

                String token = session.sessionToken;

                if (!session.signedIn || token == null || token.trim().isEmpty()) {
                    return;
                }

                try {
                    JSONObject payload = new JSONObject();
                    // Null text becomes an empty string, a null source language becomes "Auto" and
                    // a null target becomes "English". Values that are present are trimmed, so "
                    // French " becomes "French".
                    payload.put("sourceText", text != null ? text.trim() : "");
                    payload.put("sourceLanguage", sourceLanguage == null ? "Auto" : sourceLanguage.trim());
                    payload.put("targetLanguage", targetLanguage == null ? "English" : targetLanguage.trim());

                    JSONObject response;
                    // Both transports carry the same payload. A Supabase backend wraps it under
                    // "payload" and invokes the cloud function, while any other backend POSTs it
                    // directly to the server URL with the session token.
                    if (client.isSupabase()) {
                        JSONObject body = new JSONObject();
                        body.put("payload", payload);
                        response = store.invokeCloudFunction(
                                session,
                                "dw_delete_translation_correction",
                                body
                        );
                    } else {
                        response = store.requestJson(
                                "POST",
                                client.getServerUrl().concat("/functions/deleteTranslationCorrection"),
                                token,
                                payload
                        );
                    }

                    JSONObject result = response.optJSONObject("result");

                    if (result != null) {
                        result.toString();
                    } else {
                        response.optString("error", "Correction could not be removed.");
                    }

                } catch (Exception ignored) {
                    ignored.getMessage();
                }

                break;
            }
        }
    }
}

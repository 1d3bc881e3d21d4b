/*
 * Runs one of many small UI or background jobs, picked by an integer selector given at
 * construction, with two untyped arguments that each case casts to the types it expects. Some
 * cases are continuations posted back to the UI thread by others: the pack install in case 2 hands
 * its TextFlags to case 8, and the email verification in case 7 hands its ContactActionResult to
 * case 12 through runOnUiThread. The default branch is a long-running loop that holds a
 * server-sent events stream to the relay and reconnects with backoff until a stop signal is set.
 * Each selector must be paired with arguments of the types its case casts to, or run() fails with
 * a ClassCastException.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import app.async.CallTask;
import util.StringFormatter;
import chat.ChatKey;
import app.installs.InstallationManager;
import app.remote.BackendClient;
import app.remote.ConfirmedDismisser;
import contacts.ContactActionResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 28 have their own cases, and any other value
     * falls through to the default relay-stream loop.
     */
    public final int taskId;
    /**
     * Untyped first argument. Its type and meaning depend entirely on taskId and are fixed by the
     * cast in the matching case.
     */
    public final Object firstArg;
    /**
     * Untyped second argument, cast per case like firstArg. In several cases it is a continuation
     * Runnable that is run after the case's own work.
     */
    public final Object secondArg;

    /**
     * Fixes the selector at 10, whose case runs action.action only when MainActivity.canActivate
     * accepts callback. The activity argument is not stored.
     */
    public DispatchRunnable(MainActivity activity, ChatKey callback, ActionItem action) {
        this(callback, action, 10);
    }

    /**
     * General constructor. Nothing is checked here, so a wrong argument type shows up only when
     * run() casts it.
     */
    public DispatchRunnable(Object first, Object second, int taskId) {
        this.taskId = taskId;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override
    public void run() {
        // Each case returns on its own, so no case falls into the next.
        switch (taskId) {
            case 0: {
                MainActivity activity = (MainActivity)firstArg;
                androidx.fragment.app.a_2 outcome = (androidx.fragment.app.a_2)secondArg;
                // Shows one of two localized messages, picked by the boolean c of the posted
                // outcome.
                Toast.makeText(activity, outcome.c ? activity.localize("Interest recorded. The administrator was notified.") : activity.localize("Interest could not be sent. Please try again later."), Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                LocationManager manager = (LocationManager)firstArg;
                LocationUpdateListener listener = (LocationUpdateListener)secondArg;
                // A SecurityException from removeUpdates is swallowed, so removing the listener
                // when location permission is missing ends quietly instead of throwing out of
                // run().
                try { manager.removeUpdates(listener); } catch (SecurityException ignored) {}
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity)firstArg;
                Uri uri = (Uri)secondArg;
                TextFlags result;
                // try-with-resources closes the stream whether or not the install succeeds. The
                // result always ends up in case 8 on the UI thread.
                try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                    // openInputStream can return null. Turning that into an exception sends it
                    // down the same failure path as an I/O error.
                    if (input == null) throw new IllegalStateException("The selected pack cannot be opened.");
                    result = activity.chatController.installStream(input, "");
                } catch (Exception failure) {
                    // Any failure is wrapped with its message, so case 8 can still report a
                    // rejection, using the text as the reason after "Pack rejected: ".
                    result = new TextFlags(1, failure.getMessage(), false, false);
                }
                // Posting to the UI thread lets case 8 show its toast and reload terminology on
                // the main thread.
                activity.runOnUiThread(new DispatchRunnable(activity, result, 8));
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity)firstArg;
                ContactRequest command = (ContactRequest)secondArg;
                // Passes every field of the request to openDirectChat in the order that method
                // expects.
                activity.openDirectChat(command.peerId, command.displayName, command.normalizedKey, command.avatarUrl, command.publicKey, command.label);
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity)firstArg;
                Runnable onComplete = (Runnable)secondArg;
                // The download request uses the user's mobile-data preference from the session.
                int status = NeuralVoiceDownloadService.requestDownload(activity, "English", activity.session.isTranslationOverMobileData());
                // Only a status of 5 produces the failure toast. Any other value passes silently.
                if (status == 5)
                    StringFormatter.showToast(activity, "Natural voice download could not start.", activity, Toast.LENGTH_LONG);
                // Views are refreshed whatever the status, and the optional continuation runs
                // last.
                activity.refreshViews();
                if (onComplete != null) onComplete.run();
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity)firstArg;
                DispatchRunnable onComplete = (DispatchRunnable)secondArg;
                // The switch may not have been built yet, so it is only checked when present.
                // onComplete must be non-null, or the next line throws.
                if (activity.mobileDataSwitch != null) activity.mobileDataSwitch.setChecked(true);
                onComplete.run();
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity)firstArg;
                FormState form = (FormState)secondArg;
                // Shows the size limit, then reopens the builder with the same FormState so the
                // user does not lose what was entered.
                Toast.makeText(activity, "Choose an image smaller than 8 MB.", Toast.LENGTH_LONG).show();
                activity.showFormBuilder(form);
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity)firstArg;
                FormSubmissionSession verification = (FormSubmissionSession)secondArg;
                ContactActionResult result;
                // When the BackendClient's isSupabase check is false, no verification is tried and
                // the user is told to open the link on the device.
                if (!((BackendClient)activity.session2.context).isSupabase()) {
                    result = new ContactActionResult("Open this email link on the device using Eagle Communicator.", null, false, 3);
                } else if (verification == null ||
                        (((String)verification.sessionSupplier).isEmpty() &&
                                ((String)verification.validator).isEmpty())) {
                    // Reached when the link carried neither a validator nor a session token. Both
                    // fields are cast to String and read with isEmpty, so they must be non-null
                    // when verification is present.
                    result = new ContactActionResult("This email link is incomplete. Request a new verification email.", null, false, 3);
                } else {
                    try {
                        JSONObject payload;
                        // The validator is preferred: if it is non-empty, verifyOtp is called with
                        // it and formId, and the session token is ignored.
                        if (!((String)verification.validator).isEmpty()) {
                            JsonPayload response = ((BackendApi)activity.session2.secondary).verifyOtp(
                                    (String)verification.validator,
                                    (String)verification.formId
                            );
                            if (!response.ok || response.asObject() == null) {
                                result = new ContactActionResult(response.message, null, false, 3);
                                // The failure is posted here and the method returns, so the post
                                // at the end of the case is skipped. Every path posts exactly one
                                // case-12 result.
                                activity.runOnUiThread(new DispatchRunnable(activity, result, 12));
                                return;
                            }
                            payload = response.asObject();
                        } else {
                            // Without a validator, the session token authorizes a GET of the
                            // current user, which checks that the token is valid and fetches the
                            // profile.
                            JsonPayload profile = ((BackendApi)activity.session2.secondary).request(
                                    "GET",
                                    "/auth/v1/user",
                                    (String)verification.sessionSupplier,
                                    null,
                                    false
                            );
                            if (!profile.ok || profile.asObject() == null) {
                                result = new ContactActionResult(profile.message, null, false, 3);
                                activity.runOnUiThread(new DispatchRunnable(activity, result, 12));
                                return;
                            }
                            // Builds the same shape verifyOtp returns: access_token from
                            // sessionSupplier, refresh_token from canSubmit, and the fetched
                            // profile under user.
                            payload = new JSONObject();
                            payload.put("access_token", (String)verification.sessionSupplier);
                            payload.put("refresh_token", (String)verification.canSubmit);
                            payload.put("user", profile.asObject());
                        }
                        // buildSession returns null when it cannot form a session from the
                        // payload. That becomes the "profile is not ready" result below rather
                        // than a failure.
                        Session signedIn = activity.session2.buildSession(
                                null,
                                "",
                                "",
                                "English",
                                payload
                        );
                        result = signedIn != null
                                ? new ContactActionResult("Email confirmed. Signed in.", signedIn, true, 3)
                                : new ContactActionResult("Email confirmed, but the profile is not ready. Sign in again.", null, false, 3);
                    } catch (Exception failure) {
                        // Any JSON or network exception becomes a failed result carrying its
                        // message, so the UI still gets a case-12 post.
                        result = new ContactActionResult("Email confirmation unavailable: " + failure.getMessage(), null, false, 3);
                    }
                }
                activity.runOnUiThread(new DispatchRunnable(activity, result, 12));
                return;
            }
            case 8: {
                MainActivity activity = (MainActivity)firstArg;
                TextFlags outcome = (TextFlags)secondArg;
                // When enabled, terminology is reloaded before the toast so translations pick up
                // the new pack. The secure flag only changes the wording.
                if (outcome.enabled) {
                    activity.translationManager.loadTerminology();
                    Toast.makeText(activity, outcome.secure ? "Language pack already installed." : "Signed language pack installed.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Pack rejected: ".concat(outcome.text), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 9: {
                ActionClickListener listener = (ActionClickListener)firstArg;
                ImageButton view = (ImageButton)secondArg;
                // Forwards a deferred click to the listener with the button as its source view.
                listener.onClick(view);
                return;
            }
            case 10:
                // The action runs only when canActivate accepts the key. Otherwise nothing
                // happens.
                if (MainActivity.canActivate((ChatKey) firstArg))
                    ((ActionItem)secondArg).action.run();
                return;
            case 11: {
                ArrayList bubbles = (ArrayList)firstArg;
                LinkedHashMap activeMessages = (LinkedHashMap)secondArg;
                // Both collections are emptied together so neither keeps entries the other has
                // dropped.
                bubbles.clear();
                activeMessages.clear();
                return;
            }
            case 12: {
                MainActivity activity = (MainActivity)firstArg;
                ContactActionResult result = (ContactActionResult)secondArg;
                String text = (String)result.message;
                // Success needs both the flag and a non-null value. A true flag with no Session
                // falls through to the failure toast.
                if (result.success && result.value != null) {
                    // The old session is captured before it is replaced so its email can be
                    // compared below.
                    Session previous = activity.activeSession;
                    activity.activeSession = (Session)result.value;
                    // Another account's Nearby answer, chats, chat cursors and unread count are forgotten as
                    // sign-out does, so this account's check runs and its first sync fills its list.
                    if (previous != null && !previous.email.equals(activity.activeSession.email)) {
                        activity.directAccessGranted = false;
                        activity.adminChecked = false;
                        activity.chatStore.clear();
                        activity.groups.clear();
                        activity.draftName = "";
                        activity.pendingMessages.clear();
                        activity.updateBadges();
                    }
                    // Runs on every successful sign-in, including a re-sign-in to the same
                    // account.
                    activity.actionStore.clearAll();
                    TranscribeDialog.dismissActive();
                    // The session is saved before the layout is rebuilt and Nearby access and the
                    // translation account are synced for it.
                    activity.chatStore.saveSession(activity.activeSession);
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    activity.buildMainLayout();
                    activity.ensureNearbyAccess(false, null);
                    activity.syncTranslationAccount();
                    return;
                }
                // A null or blank message falls back to a fixed hint. Otherwise the server or
                // exception text is shown as is.
                String message = text == null || text.trim().isEmpty()
                        ? "Email confirmation failed. Use Verify email to request a new link."
                        : text;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                // With no session left, the sign-in screen is shown. A user who is still signed in
                // stays where they are.
                if (activity.activeSession == null) activity.showSignInScreen();
                return;
            }
            case 13: {
                MainActivity activity = (MainActivity)firstArg;
                ScrollView scroll = (ScrollView)secondArg;
                View focused = scroll.findFocus();
                if (focused != null)
                    focused.requestRectangleOnScreen(new Rect(0, 0, focused.getWidth(), activity.dpToPx(72) + focused.getHeight()), false);
                return;
            }
            case 14: {
                MainActivity activity = (MainActivity)firstArg;
                ModelPack pack = (ModelPack)secondArg;
                // The pack id is wrapped in a one-element list. A false return from enqueue
                // produces the toast, and views are refreshed either way.
                if (!LocalVoiceDownloadService.enqueue(activity, Collections.singletonList(pack.id), activity.session.isTranslationOverMobileData()))
                    StringFormatter.showToast(activity, "Voice download could not start.", activity, Toast.LENGTH_LONG);
                activity.refreshViews();
                return;
            }
            case 15: {
                MainActivity activity = (MainActivity)firstArg;
                DispatchRunnable onComplete = (DispatchRunnable)secondArg;
                // Same as case 5: the switch is set if it exists, then the continuation must be
                // non-null and is run.
                if (activity.mobileDataSwitch != null) activity.mobileDataSwitch.setChecked(true);
                onComplete.run();
                return;
            }
            case 16:
                ((PendingAttachment)firstArg).caption = ((EditText)secondArg).getText().toString();
                return;
            case 17:
                ((VoiceModelManager2)secondArg).startDownload(((MainActivity)firstArg).session.isTranslationOverMobileData());
                return;
            case 18: {
                MainActivity activity = (MainActivity)firstArg;
                androidx.fragment.app.a_2 data = (androidx.fragment.app.a_2)secondArg;
                // These locals name the activity's sets by their role here: selectedIds tracks ids
                // already shown as ringing, expandedIds ids with an ack in flight, and
                // selectedIds2 ids marked ended.
                HashSet ringing = activity.selectedIds;
                HashSet pendingAckIds = activity.expandedIds;
                HashSet endedIds = activity.selectedIds2;
                // Cleared on every run, before either branch.
                activity.hasNetwork = false;
                if (!data.c) {
                    // When c is false, the e string goes to handleRoute. A true result returns at
                    // once, so deferredRoute is not posted again.
                    if (activity.handleRoute((String)data.e)) return;
                } else if (activity.activeSession != null) {
                    // The tab bar is rebuilt only when the count changed and the root layout is
                    // visible.
                    if (activity.mentionCount != data.b) {
                        activity.mentionCount = data.b;
                        if (activity.rootLayout != null && activity.rootLayout.getVisibility() == View.VISIBLE) activity.buildTabBar();
                    }
                    // Both the user's email and each event's emails go through normalizeKey, so
                    // matching is done on normalized keys.
                    String me = AccountStore.normalizeKey(activity.activeSession.email);
                    HashSet activeIds = new HashSet();
                    for (CallEvent event : (ArrayList<CallEvent>)data.d) {
                        String peer = AccountStore.normalizeKey(event.callerEmail);
                        String callId = event.objectId;
                        String status = event.state;
                        String recipient = AccountStore.normalizeKey(event.target);
                        // Only pending calls addressed to this user from someone else
                        if ((!"requested".equalsIgnoreCase(status) && !"ringing".equalsIgnoreCase(status)) || callId == null || callId.isEmpty() ||
                                peer.equals(me) || (!recipient.isEmpty() && !recipient.equals(me))) continue;
                        // activeIds collects every pending call in this poll, including ones
                        // already ringing, and is used for all the pruning below.
                        activeIds.add(callId);
                        // HashSet.add returns false for an id already present, so the ack thread
                        // starts at most once per call id while it stays in pendingAckIds. Ids
                        // marked ended get no ack.
                        if (activity.activeSession != null && !callId.trim().isEmpty() && !endedIds.contains(callId) &&
                                pendingAckIds.add(callId))
                            new Thread(new BackgroundTaskRunner(activity, event, callId, activity.activeSession, 18), "dw-call-ring-ack").start();
                        // A call id seen for the first time always shows the incoming-call UI. A
                        // repeat is shown again only when debugEnabled is set and no dialog is
                        // open.
                        if (!ringing.contains(callId)) {
                            ringing.add(callId);
                            activity.showIncomingCall(event);
                        } else if (activity.debugEnabled && activity.dialog == null) {
                            activity.showIncomingCall(event);
                        }
                    }
                    // The ended and pending-ack sets keep only ids still pending, so an id that
                    // drops out and later returns is acked again.
                    endedIds.retainAll(activeIds);
                    CallLifecycleTracker.syncTokens(activeIds);
                    pendingAckIds.retainAll(activeIds);
                    // callerName is compared against call ids here. If the shown call is no longer
                    // pending, its dialog, ringtone and notification are torn down.
                    if (activity.dialog != null && !activity.callerName.isEmpty() && !activeIds.contains(activity.callerName)) {
                        String endedCallId = activity.callerName;
                        activity.dialog.dismiss();
                        activity.dialog = null;
                        activity.callerName = "";
                        activity.activeCall = null;
                        activity.stopRingtone();
                        CallNotifications.cancelNotification(activity, endedCallId);
                    }
                    // Cancels notifications for all calls not in this poll.
                    CallNotifications.cancelAllExcept(activity, activeIds);
                }
                // Reposted after 4 s whenever a deferred route exists, unless handleRoute returned
                // true above.
                if (activity.deferredRoute != null) activity.mainHandler2.postDelayed(activity.deferredRoute, 4000L);
                return;
            }
            case 19: {
                ArrayList<ImageView> imageViews = (ArrayList<ImageView>)firstArg;
                Bitmap bitmap = (Bitmap)secondArg;
                // Every view gets the same bitmap and is made visible, in list order.
                for (ImageView imageView : imageViews) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 20: {
                Dialog modal = (AlertDialog)firstArg;
                ScrollView scroll = (ScrollView)secondArg;
                // Scrolls to the top only when the dialog is still showing when this runs.
                if (modal.isShowing()) scroll.smoothScrollTo(0, 0);
                return;
            }
            case 21: {
                MainActivity activity = (MainActivity)firstArg;
                CallTask response = (CallTask)secondArg;
                // On failure, callback holds a message string. handleRoute gets the first chance,
                // and the toast appears only when it does not handle it.
                if (!response.flag) {
                    if (!activity.handleRoute((String)response.callback))
                        Toast.makeText(activity, (String)response.callback, Toast.LENGTH_LONG).show();
                    return;
                }
                // A null payload counts as an empty list and shows the "none published" toast.
                JSONArray packs = response.payload != null ? (JSONArray)response.payload : new JSONArray();
                if (packs.length() == 0) {
                    Toast.makeText(activity, "No cloud language packs are published yet.", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] labels = new String[packs.length()];
                for (int index = 0; index < packs.length(); index++) {
                    JSONObject pack = packs.optJSONObject(index);
                    // Entries that are not objects get a placeholder, so labels keeps the same
                    // length and order as packs, which is passed to the item listener.
                    if (pack == null) {
                        labels[index] = "Unavailable pack";
                        continue;
                    }
                    String packId = pack.optString("packId");
                    int packVersion = pack.optInt("version");
                    // The Installed suffix appears when findInstalled returns non-null for this
                    // version and pack id. The name falls back to packId when missing.
                    boolean installed = activity.chatController.findInstalled(packVersion, packId) != null;
                    labels[index] = pack.optString("name", packId) + "  \u00b7  v" + packVersion + "  \u00b7  "
                            + MainActivity.formatFileSize(pack.optLong("size"))
                            + (installed ? "  \u00b7  Installed" : "");
                }
                new AlertDialog.Builder(activity)
                        .setTitle(activity.localize("DW cloud packs"))
                        .setItems(labels, new PositiveClickListener(activity, packs, 10))
                        .setNegativeButton(activity.localize("Close"), null)
                        .show();
                return;
            }
            case 22: {
                MainActivity activity = (MainActivity)firstArg;
                PeerModelInfo info = (PeerModelInfo)secondArg;
                // Forwards the peer model info to the activity's dialog.
                activity.showModelInfo(info);
                return;
            }
            case 23: {
                ChatMessage entry = (ChatMessage)firstArg;
                String status = (String)secondArg;
                // Summary and caption both take the status text. priority is 0 only for an empty
                // status, and 1 otherwise.
                entry.summary = status;
                entry.caption = status;
                entry.priority = status.isEmpty() ? 0 : 1;
                return;
            }
            case 24: {
                ConfirmedDismisser dismisser = (ConfirmedDismisser)firstArg;
                QuestionSetSnapshot source = (QuestionSetSnapshot)secondArg;
                JSONObject form;
                try {
                    form = new JSONObject(source.json);
                } catch (JSONException failure) {
                    // A malformed snapshot is rethrown unchecked, so run() throws and
                    // dismisser.apply is never called.
                    throw new IllegalStateException(failure);
                }
                dismisser.apply(MainActivity.parseForm(form));
                return;
            }
            case 25: {
                ConfirmedDismisser dismisser = (ConfirmedDismisser)firstArg;
                String question = (String)secondArg;
                // The poll template is built by the dismisser's activity from the question, then
                // applied.
                dismisser.apply(((MainActivity)dismisser.activity).buildPollTemplate(question));
                return;
            }
            case 26: {
                ConfirmedDismisser dismisser = (ConfirmedDismisser)firstArg;
                FormState form = (FormState)secondArg;
                MainActivity activity = (MainActivity)dismisser.activity;
                MainActivityCondition callback = new MainActivityCondition(activity, activity.activeSession, activity.session2, activity.currentChat);
                // The toast shows at once, while the saved forms are loaded on a separate named
                // thread with selector 6.
                Toast.makeText(activity, "Loading saved forms...", Toast.LENGTH_SHORT).show();
                new Thread(new ChatListAdapter(activity, activity.session2, activity.activeSession, callback, form, 6), "dw-form-templates").start();
                return;
            }
            case 27:
                clearAndRunFirst();
                return;
            case 28:
                removeFromParent();
                return;
            default: {
                MessagePollingService service = (MessagePollingService)firstArg;
                AtomicBoolean stopSignal = (AtomicBoolean)secondArg;
                // Reconnect delay: reset after a delivered event, otherwise doubled up to 30 s
                long connectDelay = 2000L;
                // The loop ends when stopSignal is set, when the reconnect preconditions fail, or
                // when the sleep is interrupted.
                while (!stopSignal.get()) {
                    // The session is reloaded on every pass, so signing out between reconnects
                    // ends the loop at the check below.
                    Session session = service.accountStore.loadSession();
                    if (!service.callSignalSender.isEnabled() || !service.relaySignalSender.hasRelayUrl()
                            || session == null || !session.signedIn) {
                        break;
                    }
                    // A new flag for each connection records whether this stream delivered
                    // anything, and that drives the sync and backoff after it closes.
                    AtomicBoolean deliveredEvent = new AtomicBoolean(false);
                    // running stays false until a ready event arrives, and is set false again once
                    // the stream ends.
                    service.running = false;
                    InstallationManager activeReady = new InstallationManager(service, stopSignal, deliveredEvent, session);
                    if (!service.relaySignalSender.hasRelayUrl()) {
                        activeReady.onRelayDisconnected("Missing DW relay URL.");
                    } else {
                        String email = session.email == null ? "" : session.email.trim();
                        if (email.isEmpty()) {
                            activeReady.onRelayDisconnected("Signed-in email is required for relay alerts.");
                        } else {
                            HttpURLConnection connection = null;
                            try {
                                // The email is lowercased with Locale.ROOT and query-encoded into
                                // the account-events URL.
                                URL endpoint = new URL(((BackendClient)service.relaySignalSender.context).getRelayUrl()
                                        + "/account-events?email=" + BackendClient.encodeQuery(email.toLowerCase(Locale.ROOT)));
                                connection = (HttpURLConnection)endpoint.openConnection();
                                connection.setConnectTimeout(12000);
                                // A stream silent for 45 s throws a timeout. The catch below
                                // reports it as a disconnect, and the loop reconnects.
                                connection.setReadTimeout(45000);
                                connection.setRequestMethod("GET");
                                connection.setRequestProperty("Accept", "text/event-stream");
                                // Both headers are optional: the relay token is sent only when
                                // non-empty, and the session token only when non-blank after
                                // trimming.
                                if (!((BackendClient)service.relaySignalSender.context).getRelayToken().isEmpty()) {
                                    connection.setRequestProperty("X-DW-Relay-Token",
                                            ((BackendClient)service.relaySignalSender.context).getRelayToken());
                                }
                                if (session.sessionToken != null && !session.sessionToken.trim().isEmpty()) {
                                    connection.setRequestProperty("X-Parse-Session-Token", session.sessionToken.trim());
                                }

                                int responseCode = connection.getResponseCode();
                                // Any status outside 200 to 299 is reported with its code, and
                                // then the backoff applies.
                                if (responseCode >= 200 && responseCode < 300) {
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                                            connection.getInputStream(), StandardCharsets.UTF_8))) {
                                        StringBuilder data = new StringBuilder();
                                        String eventName = "message";
                                        String line;
                                        // Server-sent events: a blank line ends the current event
                                        while (!stopSignal.get() && (line = reader.readLine()) != null) {
                                            // Events with no data lines are dropped. The buffer
                                            // and the event name are reset after each blank line
                                            // either way.
                                            if (line.isEmpty()) {
                                                if (data.length() > 0) {
                                                    // Invalid JSON throws. The outer catch then reports
                                                    // a disconnect and the stream is dropped.
                                                    JSONObject payload = new JSONObject(data.toString());
                                                    if ("ready".equals(eventName)) {
                                                        // Only the first ready event on a connection, while
                                                        // store is still false, sets source, marks the
                                                        // service running and requests an immediate sync.
                                                        if (!((AtomicBoolean)activeReady.store).get()) {
                                                            ((AtomicBoolean)activeReady.source).set(true);
                                                            ((MessagePollingService)activeReady.primary).running = true;
                                                            ((MessagePollingService)activeReady.primary).requestSyncNow();
                                                        }
                                                    } else if ("message".equals(eventName)) {
                                                        // Participants are trimmed, lowercased and
                                                        // de-duplicated in first-seen order. For example,
                                                        // ["Ann ", "ann", ""] becomes ["ann"].
                                                        ArrayList<String> participants = new ArrayList<>();
                                                        JSONArray payloadParticipants = payload.optJSONArray("participants");
                                                        if (payloadParticipants != null) {
                                                            for (int index = 0; index < payloadParticipants.length(); index++) {
                                                                String value = payloadParticipants
                                                                        .optString(index).trim().toLowerCase(Locale.ROOT);
                                                                if (!value.isEmpty() && !participants.contains(value)) {
                                                                    participants.add(value);
                                                                }
                                                            }
                                                        }
                                                        activeReady.notifyNewMessage(
                                                                payload.optString("conversationId"),
                                                                payload.optString("conversationTitle"),
                                                                payload.optString("conversationType", "Direct"),
                                                                participants,
                                                                service.relaySignalSender.parseMessage2(payload, session, 0));
                                                    } else if ("call".equals(eventName)) {
                                                        // The call payload is re-serialized and parsed as a
                                                        // call room tagged with the relay as its source.
                                                        activeReady.onCallsUpdated(JsonUtils.parseCallRoom(
                                                                payload.toString(), "relay"));
                                                    }
                                                }
                                                data.setLength(0);
                                                eventName = "message";
                                            } else if (line.startsWith("event:")) {
                                                // Text after the 6-character "event:" prefix names
                                                // the next event. Lines with other prefixes are
                                                // ignored.
                                                eventName = line.substring(6).trim();
                                            } else if (line.startsWith("data:")) {
                                                if (data.length() > 0) data.append('\n');
                                                // Multiple data lines of one event are joined with
                                                // newlines before parsing. Each line is trimmed
                                                // after the 5-character "data:" prefix.
                                                data.append(line.substring(5).trim());
                                            }
                                        }
                                    }
                                } else {
                                    activeReady.onRelayDisconnected("Relay account stream HTTP " + responseCode);
                                }
                            } catch (Exception failure) {
                                // Failures after a stop request are not reported, since closing
                                // the stream to stop is expected.
                                if (!stopSignal.get()) {
                                    activeReady.onRelayDisconnected(failure.getMessage());
                                }
                            } finally {
                                // The connection is released on every path, including after a stop
                                // or an exception.
                                if (connection != null) connection.disconnect();
                            }
                        }
                    }
                    service.running = false;
                    // Stopping exits at once without the reconnect sleep.
                    if (stopSignal.get()) break;

                    // A stream that delivered anything triggers one more sync after it closes.
                    if (deliveredEvent.get()) service.requestSyncNow();

                    try {
                        Thread.sleep(connectDelay);
                    } catch (InterruptedException interrupted) {
                        // The interrupt flag is restored before returning, so the owner of the
                        // thread can still see it.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    if (deliveredEvent.get()) {
                        connectDelay = 2000L;
                        continue;
                    }
                    // Without a delivered event the delay doubles up to a 30 s ceiling: sleeps of
                    // 2, 4, 8 and 16 s, then min(30000, 32000) = 30 s from then on.
                    connectDelay = Math.min(30000L, connectDelay * 2L);
                }
                return;
            }
        }
    }

    /**
     * Resets the shared counter and runs the first operation. Both arrays are shared with whoever
     * built this runnable, and each needs at least one element.
     */
    private void clearAndRunFirst() {
        int[] counter = (int[])firstArg;
        Runnable[] operations = (Runnable[])secondArg;
        counter[0] = 0;
        operations[0].run();
    }

    private void removeFromParent() {
        View view = (BubbleAnimationView)firstArg;
        ViewGroup parent = (ViewGroup)secondArg;
        // The view is removed only if it is still a child of this parent, so a view already moved
        // or removed is left alone.
        if (view.getParent() == parent) parent.removeView(view);
    }

}

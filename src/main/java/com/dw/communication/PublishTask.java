/*
 * Runnable that does one of four jobs, chosen by mode. Each constructor fixes the mode and stores
 * its arguments in the same untyped fields, and run() casts them back to the types that
 * constructor took. Mode 1 finishes a form send: it either records the resulting chat message and
 * closes the dialog, or restores the dialog and shows an error. Mode 2 refreshes the voice
 * download row for the selected voice. Mode 3 signs in against one of two backends, and mode 0
 * uploads an optional photo and publishes a status. Both hand their outcome to the UI thread
 * through runOnUiThread, while modes 1 and 2 change views directly.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.async.CallTask;
import contacts.ContactActionResult;
import app.remote.BackendClient;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class PublishTask implements Runnable {
    public final MainActivity activity;
    /**
     * These slots are shared by all modes, so what each holds depends on the constructor used.
     * run() casts by position, so moving an assignment in a constructor without updating the
     * matching cast in run() throws ClassCastException.
     */
    public final Object input, extra, note, callback;
    public final KeyEvent.Callback view;
    public final Object profile;
    public final Button button;
    public final Object list;
    /** Selects which of the four jobs run() performs. */
    public final int mode;

    /**
     * Mode 1: completion of the form send. The CallTask carries the success flag, a message id or
     * error string, and the JSON result. The dialog, the send button, the thread and the dismisser
     * are what run() updates or closes.
     */
    public PublishTask(
            final MainActivity activity,
            final FormGuard form,
            final FormState session,
            final CallTask outcome,
            final AlertDialog form2,
            final Button send,
            final Session account,
            final Conversation2 thread,
            final DialogDismisser close) {
        mode = 1;
        this.activity = activity;
        input = form;
        extra = session;
        note = outcome;
        view = form2;
        button = send;
        profile = account;
        list = thread;
        callback = close;
    }

    /**
     * Mode 3: sign-in. run() reads textContent as the account name and visibility as the password.
     * It passes the text field, the status view and the four buttons unchanged to
     * ButtonStateRunnable.
     */
    public PublishTask(
            final MainActivity activity,
            final String textContent,
            final String visibility,
            final EditText preview,
            final TextView statusView,
            final Button attach,
            final Button publish,
            final Button addDm,
            final Button cancel) {
        mode = 3;
        this.activity = activity;
        this.extra = textContent;
        this.note = visibility;
        this.view = preview;
        this.input = statusView;
        this.button = attach;
        this.profile = publish;
        this.list = addDm;
        this.callback = cancel;
    }

    /**
     * Mode 2: voice row refresh. mine is a holder array, and run() reads mine[0] when it executes,
     * so it sees whatever list was placed there after construction. warning holds the language
     * codes indexed by chooser's selection.
     */
    public PublishTask(
            final MainActivity activity,
            final Spinner voices,
            final List[] mine,
            final TextView manual,
            final TextView auto,
            final Button show,
            final ImageButton speaker,
            final String[] warning,
            final Spinner chooser) {
        mode = 2;
        this.activity = activity;
        this.input = voices;
        this.profile = mine;
        this.extra = manual;
        this.note = auto;
        this.button = show;
        this.view = speaker;
        this.list = warning;
        this.callback = chooser;
    }

    /**
     * Mode 0: status publish. capturedPhotoJpeg may be null or empty, in which case nothing is
     * uploaded. text becomes the status body and tag becomes its translation.
     */
    public PublishTask(
            final MainActivity activity,
            final byte[] capturedPhotoJpeg,
            final Session account,
            final Button send,
            final String text,
            final String tag,
            final EditText button,
            final LinearLayout input,
            final DialogDismisser extra) {
        mode = 0;
        this.activity = activity;
        this.input = capturedPhotoJpeg;
        this.profile = account;
        this.button = send;
        this.extra = text;
        this.note = tag;
        this.view = button;
        this.list = input;
        this.callback = extra;
    }

/**
 * Any mode other than 1, 2 or 3 falls through to the status-publish code at the end, which is the
 * path mode 0 relies on.
 */
@Override public void run() {
if (mode == 1) {
                    final FormGuard detail = (FormGuard) this.input;
                    final FormState session = (FormState) this.extra;
                    final CallTask outcome = (CallTask) this.note;
                    final AlertDialog form = (AlertDialog) this.view;
                    final Button send = this.button;
                    final Session account = (Session) this.profile;
                    final Conversation2 thread = (Conversation2) this.list;
                    final DialogDismisser close = (DialogDismisser) this.callback;
                    // Pending form requests keyed by title and formType. Successful branches below
                    // remove this session's entry.
                    final Map<?, ?> redirectedTransportSessions = activity.pendingRequests2;
                    // A result that arrives after the form guard reports the dialog closed only
                    // hides session.options. The message is not stored and the dialog is left
                    // untouched.
                    if (!detail.isOpen()) {
                        session.options.visible = false;
                        return;
                    }
                    final boolean ok = outcome.flag;
                    // On failure this same string is both the key passed to isAlreadySent and the
                    // text shown by showError.
                    final String messageId = (String) outcome.callback;
                    final JSONObject result = (JSONObject) outcome.owner;

                    if (ok) {
                        final JSONObject shareEvent = result == null ? null : result.optJSONObject("share");
                        // A share object is handled only when session.label is "vps". For any
                        // other label, control goes to the plain message path below, even if a
                        // share is present.
                        if (shareEvent != null && "vps".equals(session.label)) {
                            // The form id is derived from the share's media type and URL. It must
                            // equal the saved form's formId for the share to count as confirmed.
                            final String expected = CommunicatorUtils.parseTeamFormLink(
                                    shareEvent.optString("mediaType"),
                                    shareEvent.optString("mediaUrl"));
                            final JSONObject saved = result.optJSONObject("form");
                            // An empty parsed id never matches, so it ends in the "not confirmed"
                            // error below rather than a stored message.
                            if (saved != null && !expected.isEmpty() && expected.equals(saved.optString("formId"))) {
                                final ChatMessage share = new ChatMessage(
                                        shareEvent.optString("clientMessageId"),
                                        account.displayName,
                                        shareEvent.optString("body"),
                                        "Auto",
                                        account.objectId,
                                        "",
                                        activity.chatStore.currentTimeLabel(),
                                        true,
                                        true);
                                share.clientMessageId = shareEvent.optString("clientMessageId");
                                share.senderEmail = account.email;
                                share.footer = account.email;
                                // The form id goes in language, and status and statusDetail get
                                // the same media type and URL that expected was parsed from.
                                share.language = expected;
                                share.status = shareEvent.optString("mediaType");
                                share.statusDetail = shareEvent.optString("mediaUrl");
                                ChatUtils.fillMessageDefaults(share);
                                // If an equivalent message is already in the thread, that existing
                                // instance is passed on instead of the new one, so the thread
                                // keeps a single object for it.
                                final ChatMessage existing = ChatUtils.findMatchingMessage(
                                        thread.messages,
                                        share);
                                final ChatMessage stored = existing != null ? existing : share;
                                activity.eventBus.fetchAndStore(account, thread.id, expected, saved, true);
                                activity.appendMessage(thread, stored);
                                activity.applyChange(thread, stored);
                                // Cleanup runs only on confirmed success. The draft under
                                // buildThreadKey(session) is deleted from the "eagle_form_drafts"
                                // preferences here, while the failure paths keep it so the user
                                // can retry.
                                session.options.enabled = true;
                                session.options.visible = false;
                                activity.getSharedPreferences(
                                                "eagle_form_drafts",
                                                android.content.Context.MODE_PRIVATE)
                                        .edit()
                                        .remove(activity.buildThreadKey(session))
                                        .apply();
                                // Two-argument remove deletes the entry only if it still maps to
                                // this session, so a newer request stored under the same
                                // title:formType key is kept.
                                redirectedTransportSessions.remove(session.title + ":" + session.formType, session);
                                close.run();
                                form.dismiss();
                                activity.showConversation(thread, false);
                                Toast.makeText(
                                                activity,
                                                activity.localize("Form created."),
                                                Toast.LENGTH_SHORT)
                                        .show();
                                // For a required form, the app then moves to tab 7 and opens the
                                // workflow dialog for the newly created form id.
                                if (session.required) {
                                    activity.openTab(7);
                                    activity.openWorkflowDialog("workflow", expected, false);
                                }
                                return;
                            }
                            // The share was not confirmed, so the dialog is made cancellable again
                            // and its cancel and send buttons are restored, letting the user
                            // retry. send may be null, hence the check.
                            session.options.visible = false;
                            form.setCancelable(true);
                            form.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                            if (send != null) {
                                send.setEnabled(true);
                                send.setText("Send");
                            }
                            activity.showError(form, "The form was not confirmed. Your draft is kept.");
                            return;
                        }
                        // Without a share, success is expected to carry the created chat message
                        // under "message".
                        final JSONObject remote =
                                result == null ? null : result.optJSONObject("message");
                        if (remote != null) {
                            // The current message count is passed as the new message's index in
                            // the thread.
                            final ChatMessage message =
                                    activity.session2.parseMessage(remote, account, thread.messages.size());
                            activity.eventBus.fetchAndStore(
                                    account,
                                    thread.id,
                                    message.language,
                                    result.optJSONObject("form"),
                                    true);
                            // Duplicates are detected by remoteId only. A message with an empty
                            // remoteId is always added, because empty ids are never compared.
                            boolean replaced = false;
                            for (final ChatMessage existing : thread.messages) {
                                if (!message.remoteId.isEmpty()
                                        && message.remoteId.equals(existing.remoteId)) {
                                    replaced = true;
                                    break;
                                }
                            }
                            if (!replaced) thread.messages.add(message);
                            // Preview and last-activity time are updated even when the message was
                            // already present. The conversation cache is then rewritten from
                            // activity.groups.
                            thread.preview = MainActivity.getMessagePreview(message);
                            thread.lastActivityAt = Instant.now().toString();
                            activity.chatStore.updateConversationCache(activity.groups);
                            session.options.enabled = true;
                            session.options.visible = false;
                            activity.getSharedPreferences(
                                            "eagle_form_drafts",
                                            android.content.Context.MODE_PRIVATE)
                                    .edit()
                                    .remove(activity.buildThreadKey(session))
                                    .apply();
                            redirectedTransportSessions.remove(session.title + ":" + session.formType, session);
                            close.run();
                            form.dismiss();
                            activity.showConversation(thread, false);
                            // The toast reads "Poll sent." only when formType is "poll", and "Form
                            // sent." otherwise.
                            Toast.makeText(activity,
                                    "poll".equals(session.formType) ? "Poll sent." : "Form sent.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Success without a share or a message object is treated as an error, and
                        // the dialog is restored the same way as the unconfirmed-share case.
                        session.options.visible = false;
                        form.setCancelable(true);
                        form.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                        if (send != null) {
                            send.setEnabled(true);
                            send.setText("Send");
                        }
                        activity.showError(form, "The form was created, but its chat message is missing.");
                        return;
                    }
                    session.options.visible = false;
                    // If isAlreadySent reports this id, the buttons are not restored and no error
                    // is shown; only options are hidden.
                    if (!activity.isAlreadySent(messageId)) {
                        form.setCancelable(true);
                        form.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                        if (send != null) {
                            send.setEnabled(true);
                            send.setText("Send");
                        }
                        activity.showError(form, messageId);
                    }
                    return;
                }
if (mode == 2) {
                    final Spinner voiceSpinner = (Spinner) this.input;
                    final List<VoiceItem>[] speechVoices = (List<VoiceItem>[]) this.profile;
                    final TextView state = (TextView) this.extra;
                    final TextView size = (TextView) this.note;
                    final Button action = this.button;
                    final ImageButton preview = (ImageButton) this.view;
                    final String[] languageCodes = (String[]) this.list;
                    final Spinner languageSpinner = (Spinner) this.callback;
                    // Spinner returns -1 when nothing is selected. The bounds check turns that, or
                    // a position past the current list, into null.
                    final int voicePosition = voiceSpinner.getSelectedItemPosition();
                    final VoiceItem option =
                            voicePosition >= 0 && voicePosition < speechVoices[0].size()
                                    ? speechVoices[0].get(voicePosition)
                                    : null;
                    // With no valid voice, the row shows "Preparing voices", the action button is
                    // hidden and preview is dimmed.
                    if (option == null) {
                        activity.updateDownloadState(state, false, false, false);
                        size.setText(activity.localize("Preparing voices"));
                        action.setVisibility(View.GONE);
                        MainActivity.setEnabledDimmed(preview, false);
                    } else {
                        final ModelPack model = option.voiceEntry;
                        // Kind 3 needs a model pack; a kind 3 option without one goes to the
                        // generic branch below.
                        if (option.kind == 3 && model != null) {
                            final ImportOptions status =
                                    activity.api.voiceModels.buildStatus(model);
                            activity.updateDownloadState(
                                    state,
                                    status.allowUpload,
                                    status.ongoing,
                                    false);
                            // The size line is the localized status label, a middle dot and the
                            // pack size, e.g. "Paused  ·  45 MB". It is accent-coloured while busy
                            // or installed.
                            size.setText(
                                    activity.localize(status.label) + "  ·  " + model.sizeLabel());
                            size.setTextColor(
                                    status.ongoing || status.allowUpload
                                            ? activity.accentColor2
                                            : activity.mutedColor);
                            action.setVisibility(View.VISIBLE);
                            // The label is chosen in priority order: Remove when installed (allowUpload),
                            // then Pause while busy (ongoing), then Resume when priority is above 0, else
                            // Download.
                            action.setText(
                                    activity.localize(
                                            status.allowUpload
                                                    ? "Remove"
                                                    : (status.ongoing
                                                            ? "Pause"
                                                            : (status.priority > 0
                                                                    ? "Resume"
                                                                    : "Download"))));
                            // The action is clickable only when installed or allowDownload is set.
                            MainActivity.setEnabledDimmed(
                                    action,
                                    status.allowUpload || status.allowDownload);
                            // Preview can only be pressed once the pack is installed.
                            MainActivity.setEnabledDimmed(preview, status.allowUpload);
                        } else if (option.kind == 4) {
                            // Kind 4 mirrors kind 3, with cancellable, visible and percent taking
                            // the places of allowUpload, ongoing and priority. The size text here
                            // is fixed, not read from a pack.
                            final ProgressState status = activity.api.worldModels.currentState();
                            // The third flag is whether the cache holds the world key for the
                            // selected language. Math.max(0, …) maps an unselected language
                            // spinner (-1) to the first code.
                            activity.updateDownloadState(
                                    state,
                                    status.cancellable,
                                    status.visible,
                                    activity.api.cacheKeys.isCached(
                                            EngineHealthStore.worldKey(
                                                    languageCodes[
                                                            Math.max(
                                                                    0,
                                                                    languageSpinner
                                                                            .getSelectedItemPosition())])));
                            size.setText(
                                    activity.localize(status.message) + "  ·  139 MB");
                            size.setTextColor(
                                    status.cancellable || status.visible
                                            ? activity.accentColor2
                                            : activity.mutedColor);
                            action.setVisibility(View.VISIBLE);
                            action.setText(
                                    activity.localize(
                                            status.cancellable
                                                    ? "Remove"
                                                    : (status.visible
                                                            ? "Pause"
                                                            : (status.percent > 0 ? "Resume" : "Download"))));
                            MainActivity.setEnabledDimmed(
                                    action, status.cancellable || status.enabled);
                            MainActivity.setEnabledDimmed(preview, status.cancellable);
                        } else {
                            // ready is false only for a kind 2 option that is not available.
                            // Example: kind 2 with available false gives "Finish setting up my
                            // voice" in the muted colour.
                            final boolean ready = option.kind != 2 || option.available;
                            activity.updateDownloadState(state, ready, false, false);
                            size.setText(
                                    option.kind == 2
                                            ? activity.localize(
                                                    ready
                                                            ? "My voice is ready"
                                                            : "Finish setting up my voice")
                                            : option.kind == 5
                                                    ? activity.localize("Provided by this phone")
                                                    : activity.localize(
                                                            "Best available voice is selected automatically"));
                            size.setTextColor(ready ? activity.accentColor2 : activity.mutedColor);
                            // These kinds have nothing to download, so the action is hidden.
                            // Preview is enabled when the selected language is speakable.
                            action.setVisibility(View.GONE);
                            MainActivity.setEnabledDimmed(
                                    preview,
                                    activity.api.isSpeakable(
                                            languageCodes[
                                                    Math.max(0, languageSpinner.getSelectedItemPosition())]));
                        }
                        // The speaker tint follows the speech path tier for the selected language:
                        // tier 0 is muted, and any other tier gets colorForTier.
                        final String speechCode =
                                languageCodes[Math.max(0, languageSpinner.getSelectedItemPosition())];
                        final int requestedTier = activity.api.speechPathCode(speechCode);
                        preview.setImageTintList(
                                android.content.res.ColorStateList.valueOf(
                                        requestedTier == 0
                                                ? activity.mutedColor
                                                : activity.colorForTier(requestedTier)));
                    }
                    return;
                }
if (mode == 3) {
                    final String name = (String) this.extra;
                    final String password = (String) this.note;
                    final EditText repeat = (EditText) this.view;
                    final TextView message = (TextView) this.input;
                    final Button create = this.button;
                    final Button toggle = (Button) this.profile;
                    final Button signIn = (Button) this.list;
                    final Button back = (Button) this.callback;
                    ContactActionResult outcome;
                    // Three backends are tried in order: no configuration at all, then Supabase,
                    // then the legacy Back4App setup. Each branch sets outcome exactly once.
                    if (!activity.session2.isBackendConfigured()) {
                        outcome =
                                new ContactActionResult(
                                        "DW server configuration is missing. Contact the administrator.",
                                        null, false, 3);
                    } else if (((BackendClient) activity.session2.context).isSupabase()) {
                        final BackendApi accounts = (BackendApi) activity.session2.secondary;
                        if (!accounts.isConfigured()) {
                            outcome =
                                    new ContactActionResult(
                                            "Eagle Communicator account service is not configured.",
                                            null, false, 3);
                        } else {
                            try {
                                final JSONObject body = new JSONObject();
                                // The email is normalized before sending and a null password is
                                // sent as an empty string. The password grant returns the session
                                // JSON.
                                body.put("email", BackendApi.normalizeEmail(name));
                                body.put("password", password == null ? "" : password);
                                final JsonPayload response = accounts.request(
                                        "POST",
                                        "/auth/v1/token?grant_type=password",
                                        "",
                                        body,
                                        false);
                                // A failed request or a body that is not a JSON object reports the
                                // response's own message.
                                if (!response.ok || response.asObject() == null) {
                                    outcome = new ContactActionResult(
                                            response.message,
                                            null,
                                            false,
                                            3);
                                } else {
                                    final Session signedIn = activity.session2.buildSession(
                                            null,
                                            name,
                                            "",
                                            "English",
                                            response.asObject());
                                    // A null session from buildSession means the token was
                                    // returned but the profile could not be loaded, and that is
                                    // reported as a failure.
                                    outcome = signedIn == null
                                            ? new ContactActionResult(
                                                    "Eagle Communicator could not load this profile.",
                                                    null,
                                                    false,
                                                    3)
                                            : new ContactActionResult(
                                                    "Signed in.",
                                                    signedIn,
                                                    true,
                                                    3);
                                }
                            } catch (Exception exception) {
                                // Any exception becomes a failed outcome, so the UI update at the
                                // end still runs.
                                outcome =
                                        new ContactActionResult(
                                                "Sign in unavailable: "
                                                        + exception.getMessage(),
                                                null, false, 3);
                            }
                        }
                    } else if (!activity.session2.isLegacyBackendConfigured()) {
                        outcome =
                                new ContactActionResult(
                                        "Back4App Application ID is missing.",
                                        null, false, 3);
                    } else {
                        try {
                            String base = ((BackendClient) activity.session2.context).getServerUrl().trim();
                            while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
                            final JSONObject body = new JSONObject();
                            // Lowercasing with Locale.US keeps the username the same whatever the
                            // device locale is.
                            body.put("username", name == null ? "" : name.trim().toLowerCase(Locale.US));
                            body.put("password", password == null ? "" : password);
                            final JSONObject response = activity.session2.requestJson("POST", base + "/login", null, body);
                            final String token = response.optString("sessionToken");
                            // An empty sessionToken means login failed. The server's "error" text
                            // is shown if present, otherwise a default message.
                            if (token.isEmpty()) {
                                outcome = new ContactActionResult(response.optString("error", "Back4App login failed."), null, false, 3);
                            } else if (!response.optBoolean("active", true)) {
                                outcome = new ContactActionResult("This account is disabled by admin.", null, false, 3);
                            } else {
                                // Missing email and displayName fall back to the typed name. Admin
                                // rights come from a case-insensitive "admin" role.
                                outcome = new ContactActionResult("Signed in with Back4App.", new Session(
                                        response.optString("email", name),
                                        response.optString("displayName", name),
                                        "admin".equalsIgnoreCase(response.optString("role")),
                                        response.optString("objectId"),
                                        token,
                                        response.optString("phone"),
                                        response.optString("avatarUrl"),
                                        response.optString("avatarFileName"),
                                        "",
                                        response.optString("language", "English"),
                                        "back4app",
                                        "",
                                        response.optString("nickname")), true, 3);
                            }
                        } catch (Exception exception) {
                            outcome = new ContactActionResult("Back4App login unavailable: " + exception.getMessage(), null, false, 3);
                        }
                    }
                    // Every branch above reaches this point, so the sign-in buttons and status
                    // text are always updated with the outcome.
                    activity.runOnUiThread(
                            (Runnable)
                                    new ButtonStateRunnable(
                                            activity,
                                            outcome,
                                            repeat,
                                            message,
                                            create,
                                            toggle,
                                            signIn,
                                            back,
                                            1));
                    return;
                }
final MainActivity activity2 = activity;
    final byte[] photo = (byte[]) this.input;
    final Session account = (Session) this.profile;
    final Button button2 = this.button;
    final String mode2 = (String) this.extra;
    final String sensitive = (String) this.note;
    final EditText text = (EditText) this.view;
    final LinearLayout chips = (LinearLayout) this.list;
    final DialogDismisser close2 = (DialogDismisser) this.callback;
    // imageUrl stays empty when there is no photo, and the status is then published without media.
    String imageUrl = "";
if (photo != null && photo.length > 0) {
                        // The file name is made unique with the current time in milliseconds.
                        final LabeledValue file = activity.session2.uploadFile(
                                "eagle-status-" + System.currentTimeMillis() + ".jpg",
                                "image/jpeg",
                                photo,
                                account);
                        // A failed upload posts AttachmentPreparer with the upload's value and
                        // stops; no status is published.
                        if (!file.enabled) {
                            activity.runOnUiThread(new AttachmentPreparer(activity, button2, file.value, 18));
                            return;
                        }
                        imageUrl = file.key;
                    }
    final BackendClient backend = activity.session2;
    // mediaType is "image/jpeg" only when an image URL was obtained, otherwise it is empty.
    final String mediaType = imageUrl.isEmpty() ? "" : "image/jpeg";
    final BackendClient config = (BackendClient) backend.context;
    androidx.fragment.app.a_2 result;
    // The result holds true with the response JSON text, or false with an error message.
    if (!backend.isBackendConfigured()) {
        result = new androidx.fragment.app.a_2(false, null, "Status service is not configured.", 0, 3);
    } else {
        final String token = account != null ? account.sessionToken : null;
        // Publishing requires a non-blank session token. A missing account or token gives "Remote
        // session required.".
        if (token != null && !token.trim().isEmpty()) {
            try {
                final JSONObject body = new JSONObject();
                // Source language, target language and visibility are fixed, so every status is
                // published to the team as Auto to English.
                body.put("body", mode2);
                body.put("sourceLang", "Auto");
                body.put("targetLang", "English");
                body.put("translation", sensitive == null ? "" : sensitive);
                body.put("mediaUrl", imageUrl);
                body.put("mediaType", mediaType);
                body.put("visibility", "team");
                final JSONObject response;
                if (config.isSupabase()) {
                    // Supabase publishes through an RPC that takes the status under "payload".
                    final JSONObject params = new JSONObject();
                    params.put("payload", body);
                    response = backend.callRpc(account, "dw_publish_status", params);
                } else {
                    // On the non-Supabase backend the status goes to the publishStatus cloud
                    // function with the session token.
                    response = backend.requestJson(
                            "POST",
                            config.getServerUrl().concat("/functions/publishStatus"),
                            token,
                            body);
                }
                // Only a response containing "result" counts as published. Otherwise its "error"
                // text, or a default, is reported.
                if (response.has("result")) {
                    result = new androidx.fragment.app.a_2(true, response.toString(), null, 0, 3);
                } else {
                    result = new androidx.fragment.app.a_2(
                            false, null, response.optString("error", "Status publish failed."), 0, 3);
                }
            } catch (Exception exception) {
                result = new androidx.fragment.app.a_2(false, null, exception.getMessage(), 0, 3);
            }
        } else {
            result = new androidx.fragment.app.a_2(false, null, "Remote session required.", 0, 3);
        }
    }
// The outcome, success or failure, is handed to ActivityTask on the UI thread along with the
// button, text field, chips and dismisser. Only the upload-failure path skips this.
activity.runOnUiThread(new ActivityTask(activity2, button2, result, text, chips, close2)); }}

/*
 * Bundles an integer task id with up to four untyped arguments and, when run, casts those
 * arguments to the types that id expects and performs one of many separate actions. These cover
 * inbox merging, contact and status requests, call signalling, reminders, invite sharing, model
 * downloads, content-pack installs, translation warm-up and small view updates. Branches that call
 * the backend build a result object and hand it to the UI thread through runOnUiThread, sometimes
 * as another runner: id 6 fetches reminders and posts id 16 to apply them. Branches that only
 * touch views must run on the UI thread themselves. The caller must put each argument in the slot
 * and type its id expects, or the cast in that branch throws ClassCastException.
 */
package com.dw.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import chat.ChatKey;
import app.remote.BackendClient;
import app.remote.ConfirmedDismisser;
import contacts.ContactActionResult;
import app.async.CallTask;
import util.StringFormatter;

/**
 * Runnable carrying up to four arguments; {@code taskId} selects the task that is run.
 */
public final class BackgroundTaskRunner implements Runnable {
    /**
     * Selects the branch in run. Ids 0 to 25 each have a case, and any other value falls to the
     * default translation warm-up.
     */
    public final int taskId;
    /**
     * The object the chosen branch acts on, usually the MainActivity. Each branch casts it to its
     * own type.
     */
    public final Object target;
    /**
     * The meaning of first, second and third depends on taskId. For example, id 16 reads them as
     * the BackendClient, the session key String and the fetched CallTask, in that order.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the arguments unchanged. taskId comes last although it decides how the other values
     * are read, and p1 to p3 land in first to third.
     */
    public BackgroundTaskRunner(Object target, Object p1, Object p2, Object p3, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.first = p1;
        this.second = p2;
        this.third = p3;
    }

    /**
     * Handles id 23: re-enables the button that started a password reset and toasts the outcome of
     * the reset request.
     */
    private final void showResetEmailSent() {
        final MainActivity mainActivity = (MainActivity) this.target;
        final View imageButton = (ImageButton) this.first;
        final androidx.fragment.app.a_2 actionResult = (androidx.fragment.app.a_2) this.second;
        final Contact user = (Contact) this.third;
        boolean previewsPaused = MainActivity.previewsPaused;
        imageButton.setEnabled(true);
        // When the result's c flag is set, the message names the user's email address. Otherwise
        // the error text held in e is shown as it is.
        final String text = actionResult.c ? StringFormatter.concat(new StringBuilder("Reset email sent to "), user.email, ".") : (String) actionResult.e;
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(mainActivity, text, 1).show();
    }

    /**
     * Handles id 25: installs one content-pack item and then asks the owning download service to
     * continue with the next one.
     */
    private final void processContentDownload() {
        final ContentPackManager contentPackManager = (ContentPackManager) this.target;
        final JSONObject jsonObject = (JSONObject) this.first;
        final String contentId = (String) this.second;
        final SecureStore avatarLoader = (SecureStore) this.third;
        // The service's completed, failed and total counters are shared by every item it
        // processes, so each item updates the same running totals.
        final MiniAppContentDownloadService service = (MiniAppContentDownloadService) avatarLoader.owner;
        try {
            // Steps run in order: parse, download, verify, install. A file that fails verification
            // throws before install and goes to the catch block.
            final PackManifest descriptor = PackManifest.fromJson(contentId, jsonObject);
            final File file = contentPackManager.download(descriptor, avatarLoader);
            contentPackManager.verifyIntegrity(descriptor, file);
            contentPackManager.install(descriptor, file);
            // A failed item also advances completed in the catch block, so the finished count
            // includes failures.
            final int completed = ++service.completed;
            final int total = service.total;
            // Progress is a percentage of finished items. For example, 3 completed out of 4 gives
            // 3 * 100 / 4 = 75. A total of 0 reports 100 and avoids dividing by zero.
            service.saveState(total != 0 ? completed * 100 / total : 100, true);
            service.processNext();
        } catch (final Exception e) {
            if (e instanceof SecurityException) {
                e.getMessage();
            }
            // A failed item counts in both failed and completed, and processNext is still called,
            // so one bad item does not stall the queue. No progress state is saved on this path.
            service.failed++;
            service.completed++;
            service.processNext();
        }
    }

    /**
     * Dispatches on taskId. Each branch returns on its own, so exactly one action runs per call.
     */
    @Override
    public final void run() {
        switch (this.taskId) {
            default: {
                final TranslationEngine translationEngine = (TranslationEngine) this.target;
                final String source = (String) this.first;
                final String targetLanguage = (String) this.second;
                final String requestKey = (String) this.third;
                // Captured before preload, so both log entries report the elapsed milliseconds of
                // the whole attempt, including the time spent before a failure.
                final long now = System.currentTimeMillis();
                boolean prepared = false;
                try {
                    // Preparing the route means preloading the offline route for the language pair
                    // and then marking the "best" route for that pair as repaired.
                    translationEngine.offlineRouter.preload(source, targetLanguage);
                    translationEngine.premiumStore.markRepaired("best", source, targetLanguage, true);
                    // Set only after both preparation calls return. If the success logging on the
                    // next line throws, the catch block still sees true and passes it to
                    // finishDownload.
                    prepared = true;
                    translationEngine.usageLogger.logTranslation(System.currentTimeMillis() - now, "best", source, targetLanguage, "warmed", "live_route_prepared");
                } catch (Throwable t) {
                    try {
                        // Failure is logged under the same "best" tier with a described message
                        // built from the throwable.
                        translationEngine.usageLogger.logTranslation(System.currentTimeMillis() - now, "best", source, targetLanguage, "warmup_failed",
                                TranslationEngine.describeException("Best live translation could not be prepared.", t));
                    } finally {
                        // Runs in finally so the request key is always finished, even when the
                        // failure logging throws. In that case the throwable leaves run after this
                        // call.
                        translationEngine.finishDownload(requestKey, prepared);
                    }
                    return;
                }
                // Reached only when preparation and its logging both succeed.
                translationEngine.finishDownload(requestKey, true);
                return;
            }
            case 25: {
                this.processContentDownload();
                return;
            }
            case 24: {
                final ConfirmedDismisser confirmedDismisser = (ConfirmedDismisser) this.target;
                final Dialog dialog = (Dialog) this.first;
                final Dialog dialog2 = (AlertDialog) this.second;
                final Runnable runnable = (Runnable) this.third;
                // Both dialogs close and the follow-up runnable runs only when the dismisser
                // reports confirmation. Otherwise nothing changes.
                if (confirmedDismisser.isConfirmed()) {
                    dialog.dismiss();
                    dialog2.dismiss();
                    runnable.run();
                }
                return;
            }
            case 23: {
                this.showResetEmailSent();
                return;
            }
            case 22: {
                final AdapterView adapterView = (Spinner) this.target;
                final View legacyPanel = (LinearLayout) this.first;
                final View cloudPanel = (LinearLayout) this.second;
                final TextView textView = (TextView) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // Spinner position 1 selects the cloud backend. Every other position shows the
                // legacy panel.
                final boolean cloudSelected = adapterView.getSelectedItemPosition() == 1;
                // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the two panels is shown.
                legacyPanel.setVisibility(cloudSelected ? 8 : 0);
                cloudPanel.setVisibility(cloudSelected ? 0 : 8);
                String text;
                if (cloudSelected) {
                    text = "Core accounts and chat use DW Communicator Cloud; the relay remains separate.";
                }
                else {
                    text = "Current Back4App connection.";
                }
                textView.setText(text);
                return;
            }
            case 21: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final InboxResult inboxResult = (InboxResult) this.first;
                final LinearLayout conversationList = (LinearLayout) this.second;
                final EditText searchInput = (EditText) this.third;
                // Per-conversation sync cursors not yet persisted, keyed by conversation id. They
                // are consulted and updated during the merge below.
                final LinkedHashMap pendingMessages = mainActivity.pendingMessages;
                // Cleared before the success check, so a failed inbox load also ends the busy
                // state.
                mainActivity.isBusy = false;
                final boolean success = inboxResult.success;
                final String marker = (String) inboxResult.marker;
                final ArrayList entries = (ArrayList) inboxResult.items;
                if (!success) {
                    // On failure the error goes to hasPermission and the local conversation list
                    // is left untouched.
                    mainActivity.hasPermission((String) inboxResult.error);
                    return;
                }
                // Evaluated before the merge. The list is re-rendered and onInboxLoaded is called
                // only when busy2 is not set and no chat is open.
                final boolean initialize = !mainActivity.busy2 && mainActivity.currentChat == null;
                // Snapshot of the conversations as JSON before merging. It is compared afterwards
                // to decide whether the cache must be written.
                final String before = AccountStore.conversationsToJson(mainActivity.groups);
                final ArrayList list = new ArrayList<>();
                // Merges each server entry into the matching local conversation, creating one when
                // missing, and collects the results in server order.
                for (int i = 0; i < entries.size(); ++i) {
                    final ChatEntry entry = (ChatEntry) entries.get(i);
                    final String id = entry.conversationId;
                    final String language = entry.language;
                    final String contactName = entry.contactName;
                    final String type = entry.type;
                    final ChatMessage lastMessage = entry.lastMessage;
                    final String displayName = entry.displayName;
                    final String groupName = entry.groupName;
                    Conversation2 conversation = mainActivity.findConversation(id);
                    // Taken before any update. A conversation created in this pass counts as 0
                    // unread, so any unread count above 0 later triggers a notification.
                    final int previousUnread = (conversation == null) ? 0 : conversation.unreadCount;
                    if (conversation == null) {
                        String title;
                        // New conversation title order: the trimmed group name for a group with a
                        // non-blank name, then a non-blank display name, then the contact name.
                        if ("Group".equalsIgnoreCase(type) && !groupName.trim().isEmpty()) {
                            title = groupName.trim();
                        }
                        else if (displayName != null && !displayName.trim().isEmpty()) {
                            title = displayName;
                        }
                        else {
                            title = contactName;
                        }
                        // An entry with no language gets "English" for a new conversation. The
                        // peerLanguage set below uses an empty string instead.
                        String conversationLanguage = language;
                        if (conversationLanguage == null) {
                            conversationLanguage = "English";
                        }
                        // The new conversation is added to groups at once, so later lookups in the
                        // same pass find it.
                        conversation = new Conversation2(entry.conversationId, title, conversationLanguage, entry.type, entry.unreadCount, false);
                        mainActivity.groups.add(conversation);
                    }
                    final ArrayList members = conversation.participants;
                    final String conversationId = conversation.id;
                    final ArrayList messages = conversation.messages;
                    // A direct chat's contact is its peer's address, which the chat reads as peerEmail.
                    conversation.peerEmail = contactName == null ? "" : contactName;
                    conversation.lastSeen = CommunicatorUtils.formatLastSeen(entry.lastSeenRaw);
                    // Trimmed here. For an existing conversation, a null language clears it to an
                    // empty string.
                    conversation.peerLanguage = language == null ? "" : language.trim();
                    String image;
                    // Groups take the group image as it is. Direct chats take the peer image, with
                    // null turned into an empty string.
                    if ("Group".equalsIgnoreCase(type)) {
                        image = entry.groupImage;
                    }
                    else {
                        image = entry.peerImage;
                        if (image == null) {
                            image = "";
                        }
                    }
                    conversation.avatarUrl = image;
                    String statusText = entry.statusText;
                    if (statusText == null) {
                        statusText = "";
                    }
                    conversation.statusText = statusText;
                    // The member list is replaced outright with the server's members, not merged.
                    members.clear();
                    members.addAll(entry.members);
                    // An existing conversation's title changes only when the server supplies a
                    // usable group or display name. Otherwise the earlier title stays.
                    if ("Group".equalsIgnoreCase(type) && !groupName.trim().isEmpty()) {
                        conversation.title = groupName.trim();
                    }
                    else if (displayName != null && !displayName.trim().isEmpty()) {
                        conversation.title = displayName.trim();
                    }
                    conversation.unreadCount = entry.unreadCount;
                    conversation.lastActivityAt = entry.lastActivityAt;
                    conversation.canRename = entry.canRename;
                    conversation.canLeave = entry.canLeave;
                    conversation.canManageMembers = entry.canManageMembers;
                    conversation.canManageAdmins = entry.canManageAdmins;
                    // Prefers the cursor held in the pending map and falls back to the cursor
                    // stored in chatStore when that one is blank or missing.
                    String threadState = (String) pendingMessages.get(conversationId);
                    if (threadState == null || threadState.trim().isEmpty()) {
                        threadState = mainActivity.chatStore.getSyncCursor(mainActivity.accountKey, conversationId, messages);
                    }
                    // Checked before the merge below, because after an insert the message would
                    // always match.
                    final boolean alreadyKnown = ChatUtils.findMatchingMessage(messages, lastMessage) != null;
                    boolean changed;
                    // Either merges into the matching local message, in which case changed is
                    // whatever mergeMessage reports, or inserts the server's last message as new.
                    if (messages != null && lastMessage != null) {
                        final int index = ChatUtils.indexOfMatch(messages, lastMessage);
                        if (index >= 0) {
                            changed = ChatUtils.mergeMessage((ChatMessage) messages.get(index), lastMessage);
                        }
                        else {
                            // insert before any trailing pending messages
                            int insertAt;
                            // Example: for [A, B, P1, P2], where P1 and P2 are pending outgoing
                            // messages, insertAt steps 4 → 3 → 2 and stops at B. The new message
                            // lands at index 2, giving [A, B, new, P1, P2].
                            for (insertAt = messages.size(); insertAt > 0 && ChatUtils.isPendingOutgoing((ChatMessage) messages.get(insertAt - 1)); insertAt--) {
                            }
                            messages.add(insertAt, lastMessage);
                            changed = true;
                        }
                    }
                    else {
                        changed = false;
                    }
                    // The cursor is stored only when the message list changed through a message
                    // that was not already present. A blank cursor is dropped from the pending map
                    // but is still saved to chatStore.
                    if (changed && !alreadyKnown) {
                        final String trimmed = threadState.trim();
                        if (trimmed.isEmpty()) {
                            pendingMessages.remove(conversationId);
                        }
                        else {
                            pendingMessages.put(conversationId, trimmed);
                        }
                        mainActivity.chatStore.saveSyncCursor(mainActivity.accountKey, conversationId, trimmed, messages);
                    }
                    ChatMessage latest;
                    // The preview comes from the newest local message after the merge. An empty
                    // list falls back to the server's last message. With neither, the old preview
                    // stays.
                    if (messages.isEmpty()) {
                        latest = lastMessage;
                    }
                    else {
                        latest = (ChatMessage) messages.get(messages.size() - 1);
                    }
                    if (latest != null) {
                        conversation.preview = MainActivity.previewText(latest);
                    }
                    // Notifies only for an unmuted conversation whose unread count rose during
                    // this sync and whose last message was sent by someone else.
                    if (!conversation.muted && conversation.unreadCount > previousUnread && lastMessage != null && !lastMessage.mine) {
                        final String title = conversation.title;
                        final String preview = conversation.preview;
                        final boolean urgent = lastMessage.urgent;
                        mainActivity.showMessageNotification(title, preview, MainActivity.senderName(lastMessage), conversation.id, urgent);
                    }
                    list.add(conversation);
                }
                // keep local direct conversations that have no message stored on the server yet
                for (final Conversation2 existing : new ArrayList<Conversation2>(mainActivity.groups)) {
                    final Iterator iterator = existing.messages.iterator();
                    boolean synced = false;
                    while (iterator.hasNext()) {
                        final String serverId = ((ChatMessage) iterator.next()).remoteId;
                        if (serverId != null && !serverId.trim().isEmpty()) {
                            synced = true;
                            break;
                        }
                    }
                    // A conversation counts as synced once any of its messages has a non-blank
                    // remoteId. Only direct conversations without one are kept.
                    final boolean localOnly = "Direct".equalsIgnoreCase(existing.type) && !synced;
                    if (!list.contains(existing) && localOnly) {
                        list.add(existing);
                    }
                }
                // Server and local-only conversations are sorted together with SortComparator2(0)
                // before replacing groups.
                Collections.sort(list, new SortComparator2(0));
                mainActivity.groups.clear();
                mainActivity.groups.addAll(list);
                // An empty marker leaves draftName as it was.
                if (!marker.isEmpty()) {
                    mainActivity.draftName = marker;
                }
                // The cache is written and the list re-rendered only when the merged JSON differs
                // from the snapshot taken before merging.
                if (!before.equals(AccountStore.conversationsToJson(mainActivity.groups))) {
                    mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                    if (initialize) {
                        mainActivity.renderConversationList(conversationList, searchInput.getText().toString());
                    }
                }
                if (initialize) {
                    mainActivity.onInboxLoaded();
                }
                return;
            }
            case 20: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final String action = (String) this.first;
                final ContactInvite contactInvite = (ContactInvite) this.second;
                final Session session = (Session) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                ContactActionResult contactActionResult;
                androidx.fragment.app.a_2 performContactAction;
                // "accept" builds a ContactActionResult here. "ignore" and "block" go through
                // performContactAction. Any other action posts both results as null.
                if ("accept".equals(action)) {
                    final BackendClient backend = mainActivity.session2;
                    final String requestId = contactInvite.id;
                    final BackendClient backendConfig = (BackendClient) backend.context;
                    String token;
                    // Checks run in order: backend configured, then a non-blank session token,
                    // then a non-blank request id. The first one that fails decides the error
                    // message.
                    if (!backend.isBackendConfigured()) {
                        contactActionResult = new ContactActionResult(null, "Account service is not configured.", false, 1);
                    }
                    else if (session == null || (token = session.sessionToken) == null || token.trim().isEmpty()) {
                        contactActionResult = new ContactActionResult(null, "Remote session required.", false, 1);
                    }
                    else if (requestId != null && !requestId.trim().isEmpty()) {
                        try {
                            final JSONObject jsonObject = new JSONObject();
                            JSONObject response;
                            // The cloud function takes contact_id. The other backend posts
                            // objectId to its acceptDWContact function with the session token.
                            if (backendConfig.isSupabase()) {
                                jsonObject.put("contact_id", requestId.trim());
                                response = backend.invokeCloudFunction(session, "dw_accept_contact", jsonObject);
                            }
                            else {
                                jsonObject.put("objectId", requestId.trim());
                                response = backend.requestJson("POST", backendConfig.getServerUrl().concat("/functions/acceptDWContact"), token, jsonObject);
                            }
                            final JSONObject result = response.optJSONObject("result");
                            // Success requires a "result" object in the response, parsed as the
                            // accepted contact. Otherwise the response's "error" text or a default
                            // message is used.
                            if (result != null) {
                                final ContactInvite contact = BackendClient.parseUser(result);
                                contactActionResult = new ContactActionResult(contact, null, true, 1);
                            }
                            else {
                                contactActionResult = new ContactActionResult(null, response.optString("error", "Accept contact failed."), false, 1);
                            }
                        }
                        catch (final Exception e) {
                            contactActionResult = new ContactActionResult(null, e.getMessage(), false, 1);
                        }
                    }
                    else {
                        contactActionResult = new ContactActionResult(null, "Contact request id required.", false, 1);
                    }
                    performContactAction = null;
                }
                else if ("ignore".equals(action)) {
                    performContactAction = mainActivity.session2.performContactAction(contactInvite.id, session, "dw_ignore_contact", "ignoreDWContact", "ignored");
                    contactActionResult = null;
                }
                else if ("block".equals(action)) {
                    performContactAction = mainActivity.session2.performContactAction(contactInvite.id, session, "dw_block_contact", "blockDWContact", "blocked");
                    contactActionResult = null;
                }
                else {
                    performContactAction = null;
                    contactActionResult = null;
                }
                // The action string is passed along so the UI-side task can tell which of the two
                // results applies.
                mainActivity.runOnUiThread(new ActivityTask(mainActivity, session, contactActionResult, performContactAction, contactInvite, action, 1));
                return;
            }
            case 19: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Button button = (Button) this.first;
                final TextView statusView = (TextView) this.second;
                final ModelSpec modelSpec = (ModelSpec) this.third;
                // The UI is switched to a preparing state before the download is queued: the
                // button is disabled and the status shows the model name in the accent color.
                mainActivity.chatAdapter = null;
                button.setText(mainActivity.localize("Preparing"));
                button.setEnabled(false);
                statusView.setText(mainActivity.localize("Starting download") + "  \u00b7  " + modelSpec.displayName());
                statusView.setTextColor(mainActivity.accentColor2);
                final TranslationEngine translationManager = mainActivity.translationManager;
                // Clears the shared paused flag so queued downloads can proceed.
                translationManager.paused = false;
                final CallbackTask pauseTimes = translationManager.pauseTimes;
                final String modelId = modelSpec.id;
                // The model's recorded pause time is removed while holding the pauseTimes lock,
                // because that map is shared with the download code.
                synchronized (pauseTimes) {
                    ((HashMap) pauseTimes.value).remove(modelId);
                }
                translationManager.enqueueModel(modelSpec);
                return;
            }
            case 18: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final CallEvent incomingCall = (CallEvent) this.first;
                final String callId = (String) this.second;
                final Session session = (Session) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                final JSONObject payload = new JSONObject();
                // A failure while building the payload is ignored, so the signal may be sent with
                // a partial payload.
                try {
                    payload.put("receivedAt", System.currentTimeMillis());
                    payload.put("platform", "android");
                }
                catch (final Exception e) {}
                final String transport = incomingCall.transport;
                String lowerCase;
                if (transport == null) {
                    lowerCase = "";
                }
                else {
                    // Transport is trimmed and lower-cased with Locale.ROOT, so " Relay " also
                    // selects the relay path. A null transport uses the regular call signal.
                    lowerCase = transport.trim().toLowerCase(Locale.ROOT);
                }
                androidx.fragment.app.a_2 postCallSignal;
                if ("relay".equals(lowerCase)) {
                    postCallSignal = mainActivity.session2.postRelayCallSignal(session, callId, "ringing", payload);
                }
                else {
                    postCallSignal = mainActivity.session2.postCallSignal(session, callId, "ringing", payload);
                }
                // The signal result is posted with the call id for the UI thread to handle.
                mainActivity.runOnUiThread(new AttachmentPreparer(mainActivity, callId, postCallSignal, 13));
                return;
            }
            case 17: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final androidx.fragment.app.a_2 actionResult = (androidx.fragment.app.a_2) this.first;
                final Session currentSession = (Session) this.second;
                final String title = (String) this.third;
                // Cleared whatever the outcome.
                mainActivity.sessionActive = false;
                // The title is applied only when the request succeeded and the same Session object
                // is still current, so a reply for an earlier session is ignored.
                if (actionResult.c && mainActivity.currentSession == currentSession) {
                    mainActivity.currentTitle = title;
                }
                return;
            }
            case 16: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final BackendClient backend = (BackendClient) this.first;
                final String sessionKey = (String) this.second;
                final CallTask outcome = (CallTask) this.third;
                JSONArray reminders = null;
                // Reset before the staleness check, so it is cleared even when the result is
                // discarded.
                mainActivity.notificationsMuted = false;
                // Discards the result when the activity is going away, the backend client was
                // replaced, or the session key changed since id 6 started the fetch.
                if (mainActivity.isDestroyed() || mainActivity.isFinishing() || mainActivity.session2 != backend || !sessionKey.equals(mainActivity.buildSessionKey())) {
                    return;
                }
                if (outcome.flag) {
                    final JSONObject data = (JSONObject) outcome.owner;
                    if (data != null) {
                        reminders = data.optJSONArray("reminders");
                    }
                }
                // A failed fetch or missing "reminders" array leaves the outbox as an empty array
                // rather than null.
                mainActivity.outbox = reminders == null ? new JSONArray() : reminders;
                mainActivity.refreshReminderButtons();
                // Notifications are raised only while previews are paused and background alerts
                // are enabled. They receive the raw array, which may be null after a failure.
                if (MainActivity.previewsPaused && mainActivity.session.isBackgroundAlertsEnabled()) {
                    AppPrefs.showReminderNotifications(mainActivity, sessionKey, reminders);
                }
                return;
            }
            case 15: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final StatusItem statusUpdate = (StatusItem) this.first;
                final Session session = (Session) this.second;
                final LinearLayout container = (LinearLayout) this.third;
                final BackendClient backend = mainActivity.session2;
                final String statusId = statusUpdate.id;
                final BackendClient backendConfig = (BackendClient) backend.context;
                androidx.fragment.app.a_2 deleteResult;
                String token;
                // Requires a configured backend and a non-blank session token. Otherwise the
                // result is "Remote session required." and no request is made.
                if (backend.isBackendConfigured() && session != null && (token = session.sessionToken) != null && !token.trim().isEmpty()) {
                    try {
                        final JSONObject body = new JSONObject();
                        JSONObject response;
                        if (backendConfig.isSupabase()) {
                            // A null status id is sent as an empty string on both backends.
                            body.put("status_id", statusId == null ? "" : statusId);
                            response = backend.invokeCloudFunction(session, "dw_delete_status", body);
                        }
                        else {
                            body.put("objectId", statusId == null ? "" : statusId);
                            response = backend.requestJson("POST", backendConfig.getServerUrl().concat("/functions/deleteStatus"), token, body);
                        }
                        // Success is decided only by the presence of a "result" key. The whole
                        // response string is then passed as the success payload.
                        if (!response.has("result")) {
                            deleteResult = new androidx.fragment.app.a_2(false, null, response.optString("error", "Status delete failed."), 0, 3);
                        }
                        else {
                            deleteResult = new androidx.fragment.app.a_2(true, response.toString(), null, 0, 3);
                        }
                    }
                    catch (final Exception e) {
                        deleteResult = new androidx.fragment.app.a_2(false, null, e.getMessage(), 0, 3);
                    }
                }
                else {
                    deleteResult = new androidx.fragment.app.a_2(false, null, "Remote session required.", 0, 3);
                }
                // The result is posted with the container whose rows the UI task updates.
                mainActivity.runOnUiThread(new AttachmentPreparer(mainActivity, deleteResult, container, 11));
                return;
            }
            case 14: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Conversation2 conversation = (Conversation2) this.first;
                final Session session = (Session) this.second;
                final String text = (String) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                final ArrayList contacts = new ArrayList<>();
                // Groups take their member list from the group details. Direct chats filter the
                // user's contacts down to the chat's peer and participants.
                if ("Group".equalsIgnoreCase(conversation.type)) {
                    final ListResult groupDetails = mainActivity.session2.getGroupDetails(conversation, session);
                    // A failed lookup leaves the list empty, and that empty list is still posted.
                    if (groupDetails.ok) {
                        contacts.addAll(groupDetails.items);
                    }
                }
                else {
                    final ListResult listContacts = mainActivity.session2.listContacts(session);
                    final ArrayList items = listContacts.items;
                    if (listContacts.ok) {
                        // Keys are normalized with AccountStore.normalizeKey so peer, participants
                        // and contact ids compare in the same form. Blank keys are skipped.
                        final HashSet<String> members = new HashSet<>();
                        final String peer = AccountStore.normalizeKey(mainActivity.getPeerUsername(conversation));
                        if (!peer.isEmpty()) {
                            members.add(peer);
                        }
                        for (final String member : (ArrayList<String>) conversation.participants) {
                            final String normalized = AccountStore.normalizeKey(member);
                            if (!normalized.isEmpty()) {
                                members.add(normalized);
                            }
                        }
                        // The signed-in user's own key is removed, so the user never appears in
                        // the result.
                        members.remove(AccountStore.normalizeKey(session.email));
                        for (final ContactInvite contact : (ArrayList<ContactInvite>) items) {
                            // Only accepted contacts whose peer id is among the chat's members are
                            // kept.
                            if (contact != null && contact.isAccepted() && members.contains(AccountStore.normalizeKey(contact.peerId))) {
                                contacts.add(MainActivity.toContact(contact));
                            }
                        }
                    }
                }
                mainActivity.runOnUiThread(new ContactListUpdater(mainActivity, session, text, contacts));
                return;
            }
            case 13: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final ConfirmationCheck check = (ConfirmationCheck) this.first;
                final Conversation2 conversation = (Conversation2) this.second;
                final String text = (String) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // The conversation opens and the text is inserted only when the check passes.
                if (check.getAsBoolean()) {
                    mainActivity.openConversation(conversation, false);
                    mainActivity.insertText(text);
                }
                return;
            }
            case 12: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Contact user = (Contact) this.first;
                final ArrayList users = (ArrayList) this.second;
                final ImageButton imageButton = (ImageButton) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // Target state is the opposite of the current active flag.
                final boolean serviceEnabled = !user.active;
                final String userId = user.objectId;
                // A non-blank object id, a configured backend and an admin session send the change
                // to the server on a named background thread. The local flag is not changed on
                // this path.
                if (userId != null && !userId.trim().isEmpty() && mainActivity.session2.isBackendConfigured() && mainActivity.currentSession.admin) {
                    // Disabled while the request runs, so the toggle cannot be sent twice.
                    imageButton.setEnabled(false);
                    final MainActivityTask3 task = new MainActivityTask3(mainActivity, user, serviceEnabled, imageButton, users);
                    new Thread(task, "dw-admin-user-access").start();
                    return;
                }
                // Without those conditions the flag is flipped and saved locally only, and then
                // screen 5 is shown.
                user.active = serviceEnabled;
                mainActivity.chatStore.saveUsers(users);
                mainActivity.showScreen(5);
                return;
            }
            case 11: {
                final MainActivity mainActivity = (MainActivity) this.target;
                // The lookup this result answers: timestamp is the cache version it was started under,
                // value the form key.
                final TimedValue2 pendingItem = (TimedValue2) this.first;
                final ChatResult chatResult = (ChatResult) this.second;
                final String text = (String) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // Called first, so the pending lookup is finished even when its result is
                // discarded below.
                mainActivity.finishPendingLookup();
                final ResponseCache lookups = mainActivity.eventBus;
                boolean updated;
                // only apply results that belong to the current generation of lookups
                if (lookups.pendingKeys.remove(pendingItem) && lookups.owner != null) {
                    final long generation = pendingItem.timestamp;
                    final String key = pendingItem.value;
                    // A result from an older cache version is dropped. For example, a lookup
                    // started under version 3 does nothing once the version is 4.
                    if (generation == lookups.version) {
                        // A null result removes any cached entry and marks the key stale instead
                        // of caching nothing.
                        if (chatResult == null) {
                            lookups.entries.remove(key);
                            lookups.staleKeys.add(key);
                        }
                        else {
                            lookups.put(key, chatResult);
                        }
                        updated = true;
                    }
                    else {
                        updated = false;
                    }
                }
                else {
                    updated = false;
                }
                // Views are touched only while the activity is alive. Rows refresh on every
                // delivery, while the form preview is replaced only when the cache changed.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    if (updated) {
                        final FrameLayout container = mainActivity.contentContainer;
                        if (container != null) {
                            mainActivity.replaceFormPreview(container, text);
                        }
                    }
                    mainActivity.refreshVisibleRows();
                }
                return;
            }
            case 10: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Session currentSession = (Session) this.first;
                final ListResult result = (ListResult) this.second;
                final Conversation2 conversation = (Conversation2) this.third;
                // Compared by identity, so a result for an earlier session or a closing activity
                // is ignored.
                if (currentSession != mainActivity.currentSession || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                // The cache is written only on success, but the conversation view refreshes either
                // way.
                if (result.ok) {
                    mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                }
                mainActivity.refreshConversation(conversation, false);
                return;
            }
            case 9: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final ConnectionSpecBuilder group = (ConnectionSpecBuilder) this.first;
                final Button button = (Button) this.second;
                final Dialog alertDialog = (AlertDialog) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                final Conversation2 conversation = (Conversation2) group.payload;
                // On failure the button is restored to its enabled, opaque "Create group" state
                // and the server message, or a localized default, is toasted.
                if (!group.ok || conversation == null) {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                    button.setText(mainActivity.localize("Create group"));
                    String message = (String) group.message;
                    if (message == null) {
                        message = mainActivity.localize("Group creation failed.");
                    }
                    Toast.makeText(mainActivity, message, 1).show();
                    return;
                }
                // Entries matched by FilterPredicate(group, 3) are removed before the new
                // conversation is placed first, then the cache is saved and the dialog closed.
                mainActivity.groups.removeIf(new FilterPredicate(group, 3));
                mainActivity.groups.add(0, conversation);
                mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                alertDialog.dismiss();
                mainActivity.openConversation(conversation, false);
                return;
            }
            case 8: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final CallTask outcome = (CallTask) this.first;
                final StringPairCallback sharer = (StringPairCallback) this.second;
                final String installerLink = (String) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                final boolean success = outcome.flag;
                String code;
                JSONObject data;
                // The code is read only from a successful outcome with data. Any other case yields
                // an empty code.
                if (success && (data = (JSONObject) outcome.owner) != null) {
                    code = data.optString("code", "");
                }
                else {
                    code = "";
                }
                final InviteCode inviteCode = new InviteCode(code);
                final String value = inviteCode.code;
                // Only a valid code is cached, together with the time it was fetched.
                if (inviteCode.isValid()) {
                    mainActivity.cachedInviteLink = value;
                    mainActivity.lastSyncTime = System.currentTimeMillis();
                }
                mainActivity.resetState();
                // An invalid code builds the link with an empty code, so the installer link is
                // still shared.
                final String link = MessageUtils.buildInviteLink(installerLink, inviteCode.isValid() ? value : "");
                String shownCode;
                if (inviteCode.isValid()) {
                    shownCode = value;
                }
                else {
                    shownCode = "";
                }
                sharer.onResult(link, shownCode);
                // The toast depends on the request outcome, not on validity, so a successful call
                // with an invalid code shows no message.
                if (!success) {
                    Toast.makeText(mainActivity, "Sharing the installer link. Invite code is temporarily unavailable.", 1).show();
                }
                return;
            }
            case 7: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final ArrayList people = (ArrayList) this.first;
                final TextView textView = (TextView) this.second;
                final View button = (Button) this.third;
                // Example: 3 checked people gives "3 " followed by the localized "people
                // selected". Exactly 1 uses "person selected".
                final int checkedItems = MainActivity.countCheckedItems(people);
                String summary;
                if (checkedItems == 0) {
                    summary = mainActivity.localize("Select people to invite");
                }
                else {
                    summary = StringFormatter.appendLocalized(mainActivity, checkedItems == 1 ? "person selected" : "people selected",
                            new StringBuilder().append(checkedItems).append(" "));
                }
                textView.setText(summary);
                button.setEnabled(checkedItems > 0);
                // With no selection the button is disabled and dimmed to 45% opacity.
                button.setAlpha(checkedItems <= 0 ? 0.45f : 1.0f);
                return;
            }
            case 6: {
                final Activity activity = (MainActivity) this.target;
                final BackendClient backendClient = (BackendClient) this.first;
                final Session session = (Session) this.second;
                final String sessionKey = (String) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // Fetches the reminder list, then hands the outcome to a new runner with id 16 on
                // the UI thread. The slots order of backend, session key and outcome matches what
                // case 16 reads.
                final CallTask fetchReminders = backendClient.fetchReminders(session, "list", new JSONObject());
                activity.runOnUiThread(new BackgroundTaskRunner(activity, backendClient, sessionKey, fetchReminders, 16));
                return;
            }
            case 5: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Session currentSession = (Session) this.first;
                final CallTask actionOutcome = (CallTask) this.second;
                final LinearLayout container = (LinearLayout) this.third;
                // Stats are added only if the session is unchanged and the request succeeded with
                // data.
                if (mainActivity.currentSession == currentSession) {
                    final JSONObject stats = (JSONObject) actionOutcome.owner;
                    if (actionOutcome.flag && stats != null) {
                        mainActivity.addSpacer(container);
                        // Each statistic falls back to 0 when its key is missing from the
                        // response.
                        container.addView(mainActivity.createSectionRow(R.drawable.ic_dw_profile, "Online in 24 hours", String.valueOf(stats.optInt("onlineLast24h", 0))));
                        mainActivity.addSpacer(container);
                        container.addView(mainActivity.createSectionRow(R.drawable.ic_dw_lock, "Nearby assignments", String.valueOf(stats.optInt("nearbyBluetoothGrants", 0))));
                        mainActivity.addSpacer(container);
                        container.addView(mainActivity.createSectionRow(R.drawable.ic_dw_alert, "Outdated clients", String.valueOf(stats.optInt("outdatedClients", 0))));
                    }
                }
                return;
            }
            case 4: {
                final Activity activity = ((MainActivity) this.target);
                final File file = (File) this.first;
                final ImageView imageView = (ImageView) this.second;
                final ImageView placeholderView = (ImageView) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                try {
                    // Decodes the file into a Drawable and posts it with the placeholder view to
                    // the UI thread.
                    final Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
                    activity.runOnUiThread(new TaggedTask(imageView, drawable, placeholderView, 14));
                }
                catch (final Exception e) {}
                return;
            }
            case 3: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final View refreshButton = (View) this.first;
                final ListResult result = (ListResult) this.second;
                final LinearLayout container = (LinearLayout) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                // A null refresh button is allowed. The button is re-enabled and the count toast
                // is shown only when one was passed.
                if (refreshButton != null) {
                    refreshButton.setEnabled(true);
                }
                final String message = result.message;
                final ArrayList updates = result.items;
                // On failure the existing rows stay. The message is toasted only when
                // hasPermission returns false for it.
                if (!result.ok) {
                    if (!mainActivity.hasPermission(message)) {
                        Toast.makeText(mainActivity, message, 1).show();
                    }
                    return;
                }
                // The container is rebuilt from scratch, with a divider when there are no updates.
                container.removeAllViews();
                if (updates.isEmpty()) {
                    container.addView(mainActivity.createDivider("No status updates yet"));
                }
                for (final StatusItem update : (ArrayList<StatusItem>) updates) {
                    container.addView(mainActivity.createStatusRow(update, container));
                }
                if (refreshButton != null) {
                    Toast.makeText(mainActivity, updates.size() + " status update(s) available.", 0).show();
                }
                return;
            }
            case 2: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final ApprovalRecord groupInfo = (ApprovalRecord) this.first;
                final Session session = (Session) this.second;
                final Runnable onDone = (Runnable) this.third;
                final BackendClient backend = mainActivity.session2;
                CallTask actionOutcome;
                // Checks run in order: cloud backend, a named group, then a configured backend
                // with a non-blank session token. The first failure becomes the outcome.
                if (!((BackendClient) backend.context).isSupabase()) {
                    actionOutcome = new CallTask(false, groupInfo, null, "Company groups require DW Communicator Cloud.", 2);
                }
                else if (groupInfo == null || groupInfo.name == null || groupInfo.name.trim().isEmpty()) {
                    actionOutcome = new CallTask(false, groupInfo, null, "This company group is unavailable.", 2);
                }
                else if (!backend.isBackendConfigured() || session == null || session.sessionToken == null || session.sessionToken.trim().isEmpty()) {
                    actionOutcome = new CallTask(false, groupInfo, null, "Remote session required.", 2);
                }
                else {
                    try {
                        final JSONObject jsonObject = new JSONObject();
                        // The group's name is sent as company_id.
                        jsonObject.put("company_id", groupInfo.name);
                        actionOutcome = backend.parseCompanyGroup(session, "Could not join this company group.", backend.invokeCloudFunction(session, "dw_join_company_group", jsonObject));
                    }
                    catch (final Exception e) {
                        actionOutcome = new CallTask(false, groupInfo, null, e.getMessage(), 2);
                    }
                }
                // Success or failure is always posted to the UI thread with the group info and the
                // completion callback.
                mainActivity.runOnUiThread(new BackgroundTask3(mainActivity, session, actionOutcome, groupInfo, onDone));
                return;
            }
            case 1: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final Conversation2 conversation = (Conversation2) this.first;
                final EditText input = (EditText) this.second;
                final LinearLayout suggestions = (LinearLayout) this.third;
                final boolean previewsPaused = MainActivity.previewsPaused;
                mainActivity.showMentionSuggestions(conversation, input, suggestions);
                return;
            }
            case 0: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final JSONObject formDefinition = (JSONObject) this.first;
                final JSONObject formValues = (JSONObject) this.second;
                final ChatKey chatKey = (ChatKey) this.third;
                // The export dialog offering HTML and PDF opens only when the chat key has user
                // content, and it is registered with the activity under that key.
                if (MainActivity.hasUserContent(chatKey)) {
                    mainActivity.registerDialog(new AlertDialog.Builder(mainActivity).setTitle(mainActivity.localize("Export form"))
                            .setItems(new String[] { "HTML", "PDF" }, new DialogClickHandler2(mainActivity, formDefinition, formValues, chatKey, 3)).show(), chatKey, new RouteConfigTask(1));
                }
                return;
            }
        }
    }
}

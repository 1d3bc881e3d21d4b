/*
 * Runnable that carries one of several deferred jobs for the attendance, main, settings and
 * translation screens. An integer action code picks the job, and the generic target, payload,
 * extra and flag fields hold its arguments. Some codes make blocking backend calls and then post a
 * follow-up task to the activity's UI thread, while others update views, toasts and dialogs
 * directly. Form pinning chains three codes: 5 dismisses the dialog and starts a thread running 6,
 * which calls the backend and posts 7 to update the cached messages. Each case casts the fields to
 * the types it expects, so a constructor must be paired with the matching code.
 */
package com.dw.communication;

import app.remote.BackendClient;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import app.async.CallTask;
import app.bridge.MultiHandler;

public final class DeferredAction implements Runnable {
    /**
     * Selects the branch in run: codes 0 to 8 each have a case, and any other value, such as the 9
     * set by the translation constructor, reaches the default branch.
     */
    public final int action;
    public final Object target;
    public final Object payload;
    public final boolean flag;
    public final Object extra;

    /**
     * Stores the arguments as given; their runtime types must match what the case for action casts
     * them to, or run throws ClassCastException.
     */
    public DeferredAction(final int action, final Object target, final Object payload, final Object extra,
            final boolean flag) {
        this.action = action;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
    }

    /**
     * Same as the generic form, but the target is fixed to a MainActivity; code 7 is built this
     * way, with payload, extra and flag in the order that case reads them.
     */
    public DeferredAction(final MainActivity owner, final Object payload, final Object extra,
            final boolean flag, final int action) {
        this.action = action;
        this.target = owner;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    /**
     * Builds code 6, the background pin request: the form id goes to extra, the boolean to flag as
     * the requested pin state, and the session to payload.
     */
    public DeferredAction(final MainActivity activity, final String payload, final boolean action,
            final Session session) {
        this.action = 6;
        this.target = activity;
        this.extra = payload;
        this.flag = action;
        this.payload = session;
    }

    /**
     * Builds code 9, handled by the default branch: the listener is the target, success the flag,
     * message the extra and result the payload.
     */
    public DeferredAction(final TranslationEngine engine, final TextResultListener listener,
            final boolean success, final String message, final String result) {
        this.action = 9;
        this.target = listener;
        this.flag = success;
        this.extra = message;
        this.payload = result;
    }

    @Override
    public final void run() {
        int i = action;
        // Empty text given to the listener in the default branch when not offline, and sent as
        // form_id by code 6 when formId is null.
        String result = "";
        // The action code selects the task; the fields hold its arguments.
        switch (i) {
            case 0: {
                final AttendanceActivity activity = (AttendanceActivity) target;
                final JSONObject row = (JSONObject) payload;
                final boolean queued = flag;
                final String message = (String) extra;
                final int none = AttendanceActivity.NONE_CODE;
                // The record is marked before the finishing check, so its server status is kept
                // even when no dialog can be shown; optLong gives 0 when "at" is missing.
                activity.markRecordServer(row.optLong("at"), queued ? "Queued" : "Not accepted");
                if (activity.isFinishing()) {
                    return;
                }
                if (activity.site == null) {
                    activity.refreshUi();
                }
                // The positive button passes the same row to ApplyCallback with code 1, while
                // Close only dismisses.
                new AlertDialog.Builder(activity).setTitle(queued ? "Saved offline" : "Not accepted by the server")
                        .setMessage(message).setNegativeButton("Close", null).setPositiveButton("Send to HR myself",
                                new ApplyCallback(activity, row, 1))
                        .show();
                return;
            }
            case 1: {
                final MainActivity activity = (MainActivity) target;
                final Session session = (Session) payload;
                final boolean hydrate = flag;
                final Conversation2 completion = (Conversation2) extra;
                // Makes blocking backend calls and posts the outcome with runOnUiThread; only
                // non-null accepted invites become session infos, and a failed listing leaves that
                // list empty.
                final ListResult contacts = activity.session2.listContacts(session);
                final ArrayList infos = new ArrayList<>();
                if (contacts.ok) {
                    for (final ContactInvite invite : (ArrayList<ContactInvite>) contacts.items) {
                        if (invite == null || !invite.isAccepted()) {
                            continue;
                        }
                        infos.add(MainActivity.toSessionInfo(invite));
                    }
                }
                // When hydrate is false nothing local is loaded: an empty store of capacity 10 and
                // an always-ok empty match result are used instead.
                final SecureStore store = hydrate ? activity.loadContacts() : new SecureStore(10);
                final ListResult matches = (!hydrate) ? new ListResult(true, new ArrayList<>(), null)
                        : activity.session2.matchContacts((ArrayList) store.storage, session);
                // A failed match call adds an empty list rather than stopping the merge; the
                // completion's participants are passed into the merge as well.
                final ArrayList<Conversation2> groups = CommunicatorUtils.mergeContacts(
                        session.email, infos, matches.ok ? matches.items : new ArrayList<>(),
                        (LinkedHashMap) store.owner, completion.participants);
                // ActivityTask code 11 receives both raw results and the merged groups on the UI
                // thread.
                activity.runOnUiThread(new ActivityTask(activity, session, contacts, matches, completion,
                        groups, 11));
                return;
            }
            case 2: {
                final MainActivity activity = (MainActivity) target;
                final Session org = (Session) payload;
                final ListResult syncResult = (ListResult) extra;
                final boolean surfaceUpdates = flag;
                // A result for a session that is no longer current is dropped, so a slow sync
                // cannot overwrite the view of another session.
                if (org != activity.currentSession) {
                    return;
                }
                if (!syncResult.ok) {
                    final String message = syncResult.message;
                    // Toast length 1 is LENGTH_LONG, and the server's message is preferred over
                    // the generic text.
                    Toast.makeText(activity, (message != null) ? message : "Contact sync failed.", 1).show();
                    return;
                }
                // Reset before counting so repeated syncs do not add up; for example, three
                // invites of which two are incoming pending give 2.
                activity.unreadCount = 0;
                for (final ContactInvite invite : (ArrayList<ContactInvite>) syncResult.items) {
                    if (invite.isIncomingPending()) {
                        ++activity.unreadCount;
                    }
                }
                activity.updateInvitesView(activity.anchorView);
                if (activity.rootLayout != null) {
                    activity.buildTabBar();
                }
                activity.showContactInvitations(syncResult.items, surfaceUpdates);
                return;
            }
            case 3: {
                final MainActivity activity = (MainActivity) target;
                final Session session = (Session) payload;
                final View anchor = (View) extra;
                final boolean showDialog = flag;
                // Blocking load; the result, anchor and flag go to MainActivityTask3 code 5 on the
                // UI thread.
                final ListResult pending = activity.session2.loadPendingContactRequests(session);
                activity.runOnUiThread(new MainActivityTask3(activity, session, pending, anchor, showDialog, 5));
                return;
            }
            case 4: {
                final MainActivity activity = (MainActivity) target;
                final Session session = (Session) payload;
                final Runnable onComplete = (Runnable) extra;
                final boolean requiresFidsValidation = flag;
                // Calls the backend with the name dw_my_feature_grants, empty parameters and the
                // given failure text; MainActivityTask3 code 4 then gets the result together with
                // onComplete.
                final CallTask grants = activity.session2.assignOwner(session,
                        "dw_my_feature_grants", "Feature access could not be checked.", new JSONObject());
                activity.runOnUiThread(new MainActivityTask3(activity, session, grants, onComplete,
                        requiresFidsValidation, 4));
                return;
            }
            case 5: {
                final MainActivity activity = (MainActivity) target;
                final AlertDialog[] holder = (AlertDialog[]) payload;
                final String formId = (String) extra;
                final boolean currentlyPinned = flag;
                // flag holds the current state, so the request asks for the opposite: a pinned
                // form gets unpinned.
                final boolean pinning = !currentlyPinned;
                if (holder[0] != null) {
                    holder[0].dismiss();
                }
                Toast.makeText(activity, pinning ? "Pinning form..." : "Unpinning form...", 0).show();
                // The session is read at this moment, so switching sessions after the tap does not
                // change which session the request uses.
                new Thread(new DeferredAction(activity, formId, pinning, activity.currentSession),
                        "dw-form-pin").start();
                return;
            }
            case 6: {
                final MainActivity activity = (MainActivity) target;
                final String formId = (String) extra;
                final boolean pinned = flag;
                final Session session = (Session) payload;
                final BackendClient store = activity.session2;
                CallTask outcome;
                // If the client's context does not report isSupabase, a failed outcome is built
                // directly and no call is made.
                if (!((BackendClient) store.context).isSupabase()) {
                    outcome = new CallTask(false, null, null,
                            "Form pinning requires the DW Communicator data service.", 3);
                } else {
                    try {
                        final JSONObject params = new JSONObject();
                        params.put("form_id", (formId != null) ? formId : result);
                        params.put("pinned", pinned);
                        final JSONObject response = store.invokeCloudFunction(session,
                                "dw_pin_form", params);
                        // A response without a "result" object counts as failure, using its
                        // "error" text or a default message.
                        final JSONObject data = response.optJSONObject("result");
                        if (data == null) {
                            outcome = new CallTask(false, null, null,
                                    response.optString("error", "Form pinning failed."),
                                    3);
                        } else {
                            outcome = new CallTask(true, data, null, null, 3);
                        }
                    } catch (Exception ex) {
                        // Any exception during the call becomes a failed outcome carrying the
                        // exception's message.
                        outcome = new CallTask(false, null, null, ex.getMessage(), 3);
                    }
                }
                // Every path reaches this post, so the UI always gets code 7 with an outcome.
                activity.runOnUiThread(new DeferredAction(activity, outcome, formId, pinned, 7));
                return;
            }
            case 7: {
                final MainActivity activity = (MainActivity) target;
                final CallTask outcome = (CallTask) payload;
                final String formId = (String) extra;
                final boolean pinned = flag;
                // On failure the text comes from the CallTask's callback field; handleFailure may
                // take it over, and otherwise it is shown as a long toast.
                if (!outcome.flag) {
                    final String message = (String) outcome.callback;
                    if (!activity.handleFailure(message)) {
                        Toast.makeText(activity, message, 1).show();
                    }
                    return;
                }
                // Every message in every cached group whose language equals the form id gets
                // deleted set to the new pin state; the cache is then saved and the open chat
                // redrawn.
                for (final Object group : activity.groups) {
                    for (final ChatMessage entry : (ArrayList<ChatMessage>) ((Conversation2) group).messages) {
                        if (formId.equals(entry.language)) {
                            entry.deleted = pinned;
                        }
                    }
                }
                activity.chatStore.updateConversationCache(activity.groups);
                Toast.makeText(activity, pinned ? "Form pinned." : "Form unpinned.", 0).show();
                if (activity.currentChat != null) {
                    activity.showConversation(activity.currentChat, true);
                    return;
                }
                return;
            }
            case 8: {
                final MultiHandler multiHandler = (MultiHandler) target;
                final ModelSpec model = (ModelSpec) payload;
                final boolean ready = flag;
                final String message2 = (String) extra;
                // Dispatches by the handler's kind: 7 goes to a settings screen on its UI thread,
                // 5 to the offline set service, and any other kind to the translation engine.
                switch (multiHandler.kind) {
                    case 7:
                        ((JatayuSettingsActivity) multiHandler.target).runOnUiThread(
                                new ActionTask(multiHandler, message2, ready, 1));
                        break;
                    case 5: {
                        final CompleteOfflineSetService owner2 = (CompleteOfflineSetService) multiHandler.target;
                        // Only an installed item counts as done; one that did not install is counted apart.
                        if (ready) ++owner2.completedCount; else ++owner2.failedCount;
                        // Progress is completed items over the total, rounded down: 3 done of 4
                        // gives 75, and 2 done plus 1 failed of 4 gives 50. A zero total reports
                        // 100 instead of dividing by zero, and processNext runs only after this
                        // item is counted.
                        final int total = owner2.totalCount;
                        owner2.saveProgress(
                                (total != 0) ? (owner2.completedCount * 100 / total) : 100,
                                true);
                        owner2.processNext();
                        break;
                    }
                    default:
                        ((TranslationEngine) multiHandler.target).onDownloadChanged(model, ready, message2);
                        break;
                }
                return;
            }
            default: {
                final TextResultListener listener2 = (TextResultListener) target;
                final boolean offline = flag;
                final String text = (String) extra;
                final String s = (String) payload;
                // Offline success passes the approved text on; otherwise the listener gets empty
                // text and an error built from the payload, with false as the last argument in
                // both cases.
                if (offline) {
                    result = text;
                }
                listener2.onTextReady(result, offline ? "Approved offline phrase." : TranslationEngine.friendlyError(s),
                        false);
            }
        }
    }
}

/*
 * Runs one of four steps for invitations, contacts, company groups and conversations, chosen by
 * the mode that each constructor fixes. Modes 1, 2 and 3 call the backend, turn the outcome into a
 * result object and pass it to a task posted with runOnUiThread. Mode 0 is such a UI step itself:
 * it re-enables a row, toasts the review outcome and reloads the contact reviews. The five Object
 * slots hold different values in each mode, and run casts them back to the types the matching
 * constructor stored.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.async.CallTask;
import app.remote.BackendClient;

/**
 * Background and UI steps of invitation, contact, company group and conversation actions, chosen by mode.
 */
public final class GroupActionRunnable implements Runnable {
    /**
     * Selects the branch in run. The first, second and fourth constructors set 0, 1 and 2, and the
     * conversation constructor sets 3, which is handled by the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * first, second, third, label and last are untyped slots whose meaning depends on mode. run
     * casts each one back to the type its constructor stored, so a constructor that stores a
     * different type fails only at run time with a ClassCastException.
     */
    public final Object first;
    public final Object second;
    /**
     * Means the approval choice in modes 0 and 2 and the desired enabled state in mode 1. In mode
     * 3 it is a mute flag that is only passed through to MainActivityUiTask.
     */
    public final boolean enabled;
    public final Object third;
    public final Object label;
    public final Object last;

    /**
     * Mode 0 holds the row to re-enable, the review result and the three views that
     * loadContactReviews is given.
     */
    public GroupActionRunnable(MainActivity activity, LinearLayout first, androidx.fragment.app.a_2 secondWrapper, boolean enabled, LinearLayout items, TextView countLabel, ImageButton clearButton) {
        mode = 0;
        this.activity = activity;
        this.first = first;
        second = secondWrapper;
        this.enabled = enabled;
        third = items;
        label = countLabel;
        last = clearButton;
    }

    /**
     * Mode 1 searches the contact list for the invite matching originalEmail and carries the role
     * and company id through to InvitationReviewTask.
     */
    public GroupActionRunnable(MainActivity activity, BackendClient request, Session session2, boolean originalEnabled, String originalEmail, String originalRole, String originalCompanyId) {
        mode = 1;
        this.activity = activity;
        first = request;
        third = session2;
        enabled = originalEnabled;
        second = originalEmail;
        label = originalRole;
        last = originalCompanyId;
    }

    /**
     * Mode 3 uses the title and email in the request payload, while silenceAlerts and signalAction
     * are only passed through to the UI task.
     */
    public GroupActionRunnable(MainActivity activity, Conversation2 target, String action, String targetEmail, String title, boolean silenceAlerts, String signalAction) {
        mode = 3;
        this.activity = activity;
        first = target;
        third = action;
        second = targetEmail;
        label = title;
        enabled = silenceAlerts;
        last = signalAction;
    }

    /**
     * Mode 2 asks the backend to approve or reject a company group and keeps the list and status
     * views for the posted MainActivityTask.
     */
    public GroupActionRunnable(MainActivity activity, ApprovalRecord companyGroup, boolean approved, Session session, ArrayList displayGroups, LinearLayout groupList, TextView statusView) {
        mode = 2;
        this.activity = activity;
        third = companyGroup;
        enabled = approved;
        second = session;
        last = displayGroups;
        first = groupList;
        label = statusView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                LinearLayout linearLayout = (LinearLayout) this.first;
                androidx.fragment.app.a_2 reviewResult = (androidx.fragment.app.a_2) this.second;
                boolean approved = this.enabled;
                LinearLayout linearLayout2 = (LinearLayout) this.third;
                TextView textView = (TextView) this.label;
                ImageButton imageButton = (ImageButton) this.last;
                boolean localInsecure = MainActivity.previewsPaused;
                // This runs before the branch, so the row is enabled again whichever way the
                // result went.
                linearLayout.setEnabled(true);
                // When reviewResult.c is false, reviewResult.e is shown as a long toast and the
                // reviews are not reloaded. Otherwise a short toast names the choice and the
                // reviews are reloaded into the list, count label and clear button.
                if (!reviewResult.c) {
                    Toast.makeText(activity, (String) reviewResult.e, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Toast.makeText(activity, approved ? "Invitation approved." : "Invitation blocked.", Toast.LENGTH_SHORT).show();
                    activity.loadContactReviews(linearLayout2, textView, imageButton);
                }
                return;
            }
            case 1: {
                MainActivity activity2 = this.activity;
                BackendClient request = (BackendClient) this.first;
                Session session2 = (Session) this.third;
                boolean desiredEnabled = this.enabled;
                String originalEmail = (String) this.second;
                String originalRole = (String) this.label;
                String originalCompany = (String) this.last;
                boolean localInsecure = MainActivity.previewsPaused;
                // A failed list result leaves invite null, but the result is still posted below so
                // the UI task can report it.
                ListResult findContactResult = request.listContacts(session2);
                ContactInvite invite = null;
                if (findContactResult.ok) {
                    Iterator iterator = findContactResult.items.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else {
                            ContactInvite contact = (ContactInvite) iterator.next();
                            // A contact is skipped unless it matches. When enabling, it must be
                            // accepted and have a non-blank peerId, and originalEmail must be
                            // non-empty and equal that peerId. When disabling, equality alone is
                            // enough. Example: a pending contact with peerId p1 and originalEmail
                            // p1 is skipped when enabling but taken when disabling.
                            if (contact == null
                                    || (desiredEnabled ? !contact.isAccepted() || contact.peerId == null || contact.peerId.trim().isEmpty() || originalEmail == null || originalEmail.isEmpty() || !originalEmail.equals(contact.peerId) : originalEmail == null || !originalEmail.equals(contact.peerId))) {
                                continue;
                            } else {
                                // The first match wins, so later duplicates for the same peer are
                                // ignored.
                                invite = contact;
                                break;
                            }
                        }
                    }
                }
                // The full list result goes along with the match, so the UI task sees both the
                // list's ok state and the chosen invite.
                activity2.runOnUiThread(new InvitationReviewTask(activity2, session2, request, originalRole, originalCompany, invite, findContactResult, desiredEnabled));
                return;
            }
            case 2: {
                MainActivity activity3 = this.activity;
                CallTask callTask = null;
                ApprovalRecord company = (ApprovalRecord) this.third;
                boolean approved2 = this.enabled;
                Session session = (Session) this.second;
                ArrayList currentGroups = (ArrayList) this.last;
                LinearLayout groupsView = (LinearLayout) this.first;
                TextView statusView2 = (TextView) this.label;
                BackendClient backendClient = activity3.session2;
                // The client's context is read as a BackendClient configuration, and only its
                // Supabase mode supports this action.
                BackendClient config = (BackendClient) backendClient.context;
                String companyId;
                // The company's name is sent as company_id. A non-Supabase config or a blank name
                // yields a failed CallTask with no network call.
                if (!config.isSupabase() || (companyId = company.name) == null || companyId.trim().isEmpty()) {
                    callTask = new CallTask(false, company, null, "This company group is unavailable.", 2);
                } else {
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("company_id", companyId);
                        payload.put("approved", approved2);
                        // The cloud function's JSON is parsed into a CallTask, with the given text
                        // as the fallback failure message.
                        callTask = backendClient.parseCompanyGroup(session, "Company verification failed.", backendClient.invokeCloudFunction(session, "dw_admin_verify_company_group", payload));
                    } catch (Exception ex) {
                        // Any exception from building the payload or making the call becomes a
                        // failed CallTask that carries its message, so the UI step is still
                        // posted.
                        callTask = new CallTask(false, company, null, ex.getMessage(), 2);
                    }
                }
                // This is posted on every path, together with the session, the current group list
                // and the two views.
                activity3.runOnUiThread(new MainActivityTask(activity3, session, callTask, company, currentGroups, groupsView, statusView2));
                return;
            }
            default: {
                MainActivity activity4 = this.activity;
                Conversation2 target = (Conversation2) this.first;
                String function = (String) this.third;
                String targetEmail = (String) this.second;
                String changeTitle = (String) this.label;
                boolean muteToggle = this.enabled;
                String muteAction = (String) this.last;
                BackendClient backendClient = activity4.session2;
                Session session = activity4.currentSession;
                BackendClient config = (BackendClient) backendClient.context;
                ConnectionSpecBuilder result = null;
                // The guards run in order: a missing backend or a blank session token fails first,
                // then a blank target id. Neither case reaches the network.
                if (!backendClient.isBackendConfigured() || session == null || session.sessionToken == null || session.sessionToken.trim().isEmpty()) {
                    result = new ConnectionSpecBuilder(false, target, "Remote session required.", false);
                } else if (target == null || target.id == null || target.id.trim().isEmpty()) {
                    result = new ConnectionSpecBuilder(false, target, "Group is unavailable.", false);
                } else {
                    try {
                        JSONObject payload = new JSONObject();
                        JSONObject content;
                        // The Supabase path sends snake_case keys and always includes the email
                        // and the trimmed title. The other path sends camelCase keys, omits a
                        // blank email or title, and POSTs to manageDWConversation under the server
                        // URL with the session token. A null title, or a null email on the second
                        // path, throws from trim and ends in the catch as a failed result.
                        if (config.isSupabase()) {
                            payload.put("conversation_key", target.id);
                            // A null action is sent as an empty string rather than being left out.
                            payload.put("action_value", function != null ? function : "");
                            payload.put("target_email", AccountStore.normalizeKey(targetEmail));
                            payload.put("new_title", changeTitle.trim());
                            content = backendClient.invokeCloudFunction(session, "dw_manage_conversation", payload);
                        } else {
                            payload.put("conversationId", target.id);
                            payload.put("action", function != null ? function : "");
                            if (!targetEmail.trim().isEmpty()) {
                                payload.put("targetEmail", AccountStore.normalizeKey(targetEmail));
                            }
                            if (!changeTitle.trim().isEmpty()) {
                                payload.put("title", changeTitle.trim());
                            }
                            content = backendClient.requestJson(
                                    "POST",
                                    config.getServerUrl().concat("/functions/manageDWConversation"),
                                    session.sessionToken,
                                    payload
                            );
                        }
                        // Both paths must wrap their answer in a result object. Without it the
                        // action fails with the response's error text, or with a default message
                        // if there is none.
                        JSONObject groupObject = content.optJSONObject("result");
                        if (groupObject == null) {
                            result = new ConnectionSpecBuilder(false, target, content.optString("error", "Group action failed."), false);
                        } else if (groupObject.optBoolean("deleted")) {
                            result = new ConnectionSpecBuilder(true, null, null, true);
                        } else {
                            backendClient.applyChatDetails(target, groupObject, session);
                            result = new ConnectionSpecBuilder(true, target, null, false);
                        }
                    } catch (Exception ex) {
                        result = new ConnectionSpecBuilder(false, target, ex.getMessage(), false);
                    }
                }
                // The action, target and mute values travel with the outcome to the UI thread.
                activity4.runOnUiThread(new MainActivityUiTask(activity4, result, function, target, muteToggle, muteAction));
            }
        }
    }
}

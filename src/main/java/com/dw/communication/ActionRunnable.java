/*
 * Runs one of the people-search dialog's row actions, chosen by mode, against a single contact
 * record. Modes 1, 3 and 6 only ask the dialog to confirm and hand it a new ActionRunnable in mode
 * 7, 8 or 9, which then sends the matching request, so those requests go out only after
 * confirmation. Modes 4 and 5 confirm with an f0_2 callback instead. Modes 0 and 11 open the
 * record's profile, and modes 2 and 10 open its conversation. Any mode above 11 or below 0 sends a
 * contact request by the dialog's invite code.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch of run. It is fixed at construction, so one instance always performs the
     * same action.
     */
    public final int mode;

    public final PeopleSearchDialog owner;

    public final ContactRecord item;

    public ActionRunnable(PeopleSearchDialog owner, ContactRecord item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    // Guarded so a dialog that is already closed is not dismissed a second time;
                    // mode 11 skips this check.
                    if (!owner.dismissed) {
                        owner.dismiss();
                    }
                    MainActivity activity = owner.activity;
                    // Open the profile only while the page that started the search is still current
                    if (owner.isActive.getAsBoolean()) {
                        activity.openProfile(item.profileId, true);
                    }
                    return;
                }
            case 1:
                // The nested runnable in mode 7 is what actually sends the request, and it runs
                // only if the user confirms.
                owner.confirm("Send contact request?", new ActionRunnable(owner, item, 7));
                return;
            case 2:
                {
                    if (!owner.dismissed) {
                        owner.dismiss();
                    }
                    MainActivity activity = owner.activity;
                    // Set before either branch below, so it is in place whether the conversation
                    // opens now or after a refresh.
                    activity.pendingConversationId = item.targetId;
                    int tab = activity.currentTab;
                    // Only tabs 7 and 8 are kept as the tab to return to, and any other tab maps
                    // to 0: tab 3 gives 0, while tab 8 gives 8.
                    activity.returnTab = tab != 7 && tab != 8 ? 0 : tab;
                    // A conversation that is already known opens at once; otherwise the list is
                    // refreshed instead.
                    if (activity.findConversation(item.targetId) != null) {
                        activity.openConversation();
                    } else {
                        activity.refreshConversations(0);
                    }
                    return;
                }
            case 3:
                owner.confirm("Request to join this group?", new ActionRunnable(owner, item, 8));
                return;
            case 4:
                // Approve and decline use the same callback type and differ only in the boolean,
                // which is true here and false in mode 5.
                owner.confirm("Approve this request?", new androidx.lifecycle.f0_2(owner, item, true, 4));
                return;
            case 5:
                owner.confirm("Decline this request?", new androidx.lifecycle.f0_2(owner, item, false, 4));
                return;
            case 6:
                owner.confirm("Revoke this invitation?", new ActionRunnable(owner, item, 9));
                return;
            case 7:
                {
                    JSONObject payload = PeopleSearchDialog.jsonOf("profileId", item.profileId);
                    owner.request("contact_request", payload, new DiscoveryResponseHandler(owner, 1));
                    return;
                }
            case 8:
                {
                    JSONObject payload = PeopleSearchDialog.jsonOf("conversationId", item.targetId);
                    owner.request("group_request", payload, new DiscoveryResponseHandler(owner, 2));
                    return;
                }
            case 9:
                // Revoking sends the dialog's own conversation id together with the record's
                // target id, which is used here as the invite id.
                owner.request("invite_revoke",
                        PeopleSearchDialog.jsonOf("conversationId", owner.conversationId, "inviteId", item.targetId),
                        new DiscoveryResponseHandler(owner, 3));
                return;
            case 10:
                {
                    // Unlike mode 2, this runs closeAction first and dismisses without checking
                    // dismissed.
                    owner.closeAction.run();
                    owner.dismiss();
                    MainActivity activity = owner.activity;
                    activity.pendingConversationId = item.targetId;
                    int tab = activity.currentTab;
                    activity.returnTab = tab != 7 && tab != 8 ? 0 : tab;
                    if (activity.findConversation(item.targetId) != null) {
                        activity.openConversation();
                    } else {
                        activity.refreshConversations(0);
                    }
                    return;
                }
            case 11:
                {
                    // Dismissed unconditionally, even if already dismissed, unlike mode 0.
                    owner.dismiss();
                    MainActivity activity = owner.activity;
                    if (owner.isActive.getAsBoolean()) {
                        activity.openProfile(item.profileId, true);
                    }
                    return;
                }
            // Reached by every mode not listed above. Unlike mode 7, it sends the dialog's invite
            // code rather than the record's profile id and reports through ResultConsumer.
            default:
                {
                    JSONObject payload = PeopleSearchDialog.jsonOf("inviteCode", owner.inviteCode);
                    owner.request("contact_request", payload, new ResultConsumer(owner, item, 1));
                    return;
                }
        }
    }
}

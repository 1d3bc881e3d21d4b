/*
 * Finishes approving or rejecting a join request once a call has returned, using the call's result
 * to update the shared request list and the views that show it. The first constructor sets mode 0,
 * which refreshes a conversation's own request list; the second sets mode 1, which refreshes the
 * general request list that has a close button. In both modes run does nothing unless the session
 * captured at creation is still the activity's current one. A failed call re-enables both buttons
 * and shows the described error; a successful one removes the request, redraws the list and shows
 * a confirmation.
 */
package com.dw.communication;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.async.CallTask;
import app.bridge.DialogHelper;

import java.util.ArrayList;

public final class JoinRequestTask implements Runnable {
    /**
     * Only 0 selects the conversation branch; 1 and every other value fall to the default branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final Session expectedGroup;
    public final CallTask response;
    public final ImageButton approveButton;
    public final ImageButton rejectButton;
    public final ArrayList requests;
    public final NameRecord request;
    public final LinearLayout container;
    public final TextView counterView;
    /**
     * Holds a Conversation2 in mode 0 and an ImageButton in mode 1; run casts it according to
     * mode, so each constructor must store the matching type.
     */
    public final Object extra;
    public final boolean approved;

    public JoinRequestTask(MainActivity activity, Session expectedGroup, CallTask response, ImageButton approveButton, ImageButton rejectButton,
                           ArrayList requests, NameRecord request, boolean approved, Conversation2 conversation,
                           LinearLayout container, TextView counterView) {
        mode = 0;
        this.activity = activity;
        this.expectedGroup = expectedGroup;
        this.response = response;
        this.approveButton = approveButton;
        this.rejectButton = rejectButton;
        this.requests = requests;
        this.request = request;
        this.approved = approved;
        this.extra = conversation;
        this.container = container;
        this.counterView = counterView;
    }

    public JoinRequestTask(MainActivity activity, Session expectedGroup, CallTask response,
                           ImageButton approveButton, ImageButton rejectButton,
                           ArrayList requests, NameRecord request,
                           LinearLayout container, TextView counterView,
                           ImageButton closeButton, boolean approved) {
        this.mode = 1;
        this.activity = activity;
        this.expectedGroup = expectedGroup;
        this.response = response;
        this.approveButton = approveButton;
        this.rejectButton = rejectButton;
        this.requests = requests;
        this.request = request;
        this.container = container;
        this.counterView = counterView;
        this.extra = closeButton;
        this.approved = approved;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Conversation2 conversation = (Conversation2) extra;
                MainActivity activity = this.activity;
                // Reference comparison: if the user has moved to another session, the late result
                // is dropped and the views belonging to the old session stay untouched.
                if (expectedGroup == activity.currentSession) {
                    // On failure the request stays in the list and the buttons are re-enabled so
                    // it can be retried; callback is read as the error text.
                    if (!response.flag) {
                        approveButton.setEnabled(true);
                        rejectButton.setEnabled(true);
                        Toast.makeText(activity, activity.describeError((String) response.callback), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The list is shared with the caller, so the redraw below sees the removal;
                    // remove drops only the first entry equal to request.
                    requests.remove(request);
                    if (approved && request.owner != null) {
                        // An empty normalized key is skipped, and contains stops duplicates, so
                        // approving the same owner twice adds them only once.
                        String key = AccountStore.normalizeKey(request.owner.objectId);
                        if (!key.isEmpty() && !conversation.participants.contains(key)) {
                            conversation.participants.add(key);
                        }
                        // The conversation cache is rewritten after any approval that has an
                        // owner, even when the key was already listed.
                        activity.groupStore.updateConversationCache(activity.groups);
                    }
                    activity.showConversationJoinRequests(conversation, requests, container, counterView);
                    // An approved asker is a member: Group info again with the server's members, as the member actions do (MainActivityUiTask 1).
                    if (approved) {
                        activity.showConversation(conversation, false);
                        activity.loadMembers(conversation);
                    }
                    DialogHelper.showMessage(activity, approved ? "Join request approved." : "Join request rejected.", activity, 0);
                    break;
                } else {
                    return;
                }
            default:
                ImageButton closeButton = (ImageButton) extra;
                MainActivity activity2 = this.activity;
                if (expectedGroup == activity2.currentSession) {
                    if (!response.flag) {
                        approveButton.setEnabled(true);
                        rejectButton.setEnabled(true);
                        Toast.makeText(activity2, activity2.describeError((String) response.callback), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // This mirrors mode 0 but without the participant update, because this branch
                    // has no conversation.
                    requests.remove(request);
                    // Old rows are cleared first because showJoinRequests rebuilds the views from
                    // the now shorter list.
                    container.removeAllViews();
                    activity2.showJoinRequests(requests, container, counterView, closeButton);
                    DialogHelper.showMessage(activity2, approved ? "Join request approved." : "Join request rejected.", activity2, 0);
                    break;
                } else {
                    return;
                }
        }
    }
}

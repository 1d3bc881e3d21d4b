/*
 * Runs contact loading off the UI thread and posts the results back with runOnUiThread. The
 * constructor that takes the Session second sets mode 1; the one that takes it last sets mode 0.
 * Mode 0 fetches either pending contact requests or the contact list and hands the result to a
 * DeferredAction. Mode 1 turns accepted contacts into session entries. When refresh is set, it
 * also loads local contacts and matches them on the server, then merges everything for a
 * MainActivityUiTask.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public final class LoadPacksTask implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final Session state;
    public final boolean refresh;

    public LoadPacksTask(MainActivity activity, Session state, boolean refresh) {
        this.mode = 1;
        this.activity = activity;
        this.refresh = refresh;
        this.state = state;
    }
    public LoadPacksTask(MainActivity mainActivity, boolean refresh, Session session) {
        this.mode = 0;
        activity = mainActivity;
        this.refresh = refresh;
        state = session;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:{
                MainActivity activity = this.activity;
                boolean refresh = this.refresh;
                Session state = this.state;
                ListResult pendingRequests;
                // In mode 0, refresh chooses pending requests; otherwise the plain contact list is
                // fetched.
                if (refresh) {
                    pendingRequests = activity.session2.loadPendingContactRequests(state);
                } else {
                    pendingRequests = activity.session2.listContacts(state);
                }
                activity.runOnUiThread(new DeferredAction(activity, state, pendingRequests, refresh, 2));
                break;
            }
            default:{
                MainActivity activity = this.activity;
                ListResult result = activity.session2.listContacts(this.state);
                ArrayList sessions = new ArrayList();
                // A failed listing leaves sessions empty, but the result is still posted so the UI
                // can report the failure.
                if (result.ok) {
                    for (ContactInvite item : (ArrayList<ContactInvite>) result.items) {
                        if (item != null && item.isAccepted()) {
                            sessions.add(MainActivity.toSessionInfo(item));
                        }
                    }
                }
                // Without refresh, an empty store and an empty successful match result are used
                // instead. The merge then works from accepted contacts alone, and no matching
                // request is sent.
                SecureStore contacts = this.refresh ?
                        activity.loadContacts() : new SecureStore(10);
                ListResult matches = this.refresh ?
                        activity.session2.matchContacts((ArrayList) contacts.storage, this.state) : new ListResult(true, new ArrayList(), null);
                // A failed match result contributes an empty list rather than its items.
                ArrayList mergedContacts = CommunicatorUtils.mergeContacts(this.state.email, sessions, matches.ok ? matches.items : new ArrayList(), (LinkedHashMap) contacts.owner, Collections.EMPTY_LIST);
                activity.runOnUiThread(new MainActivityUiTask(activity, this.state, result, matches, mergedContacts, this.refresh));
            }
        }
    }
}

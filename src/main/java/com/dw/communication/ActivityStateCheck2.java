/*
 * Captures the activity state at the moment some background work starts, so that isCurrent can
 * later show whether that work's result still applies.
 */
package com.dw.communication;

import app.remote.BackendClient;

public final class ActivityStateCheck2 {
    public final MainActivity activity;
    public final Session session;
    public final BackendClient client;
    public final Conversation2 tab;
    public final int tabIndex;
    public final long requestId;
    public final String userId;

    public ActivityStateCheck2(MainActivity activity, Session session, BackendClient client,
            Conversation2 profileFragment, int profileIndex, long syncToken, String userId) {
        this.activity = activity;
        this.session = session;
        this.client = client;
        this.tab = profileFragment;
        this.tabIndex = profileIndex;
        this.requestId = syncToken;
        this.userId = userId;
    }

    /**
     * Returns true only when every captured reference is the same object the activity holds now
     * (identity, not equals), userId equals the session's resolved host, the session still reports
     * isSupabase, and the activity is neither finishing nor destroyed. Any mismatch means the
     * result is stale. userId must not be null, because equals is called on it.
     */
    public final boolean isCurrent() {
        final MainActivity activity = this.activity;
        return activity.activeSession == session
                && activity.session2 == client
                && activity.currentChat == tab
                && activity.screenState == tabIndex
                && requestId == activity.lastSyncTime4
                && userId.equals(activity.session.resolveSupabaseUrl())
                && activity.session.isSupabase()
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }
}

/*
 * Returns true only while the activity still holds the session, client, URL, chat and sync time
 * captured at construction, the session reports isSupabase, and the activity is neither finishing
 * nor destroyed.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class SessionStillActiveCondition implements CanShowCheck {
    public final MainActivity activity;
    public final Session session;
    public final BackendClient client;
    public final String url;
    public final Conversation2 chat;
    public final long syncTime;

    @Override
    public final boolean getAsBoolean() {
        // The URL is compared with equals, so url must not be null. The session, client and chat
        // are compared by reference and the sync time by exact value, so a newer sync time alone
        // makes the result false.
        if (this.activity.activeSession == this.session && this.activity.session2 == this.client && this.url.equals(this.activity.session.resolveSupabaseUrl()) && this.activity.currentChat == this.chat && this.syncTime == this.activity.lastSyncTime4 && this.activity.session.isSupabase() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * syncTime comes first in the argument list, unlike the order of the fields.
     */
    public SessionStillActiveCondition(long syncTime, MainActivity activity, Conversation2 chat, Session session, BackendClient client, String url) {
        this.activity = activity;
        this.session = session;
        this.client = client;
        this.url = url;
        this.chat = chat;
        this.syncTime = syncTime;
    }
}

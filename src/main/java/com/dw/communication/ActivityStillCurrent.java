/*
 * Decides whether an asynchronous result still belongs to the screen that started it. It snapshots
 * the session, backend client, backend URL and chat when constructed. It answers true only while
 * the activity still holds all four and is neither finishing nor destroyed.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class ActivityStillCurrent implements BooleanSupplier {
    public final MainActivity activity;
    public final Session session;
    public final BackendClient backendClient;
    public final String backendUrl;
    public final Conversation2 conversation;

    public ActivityStillCurrent(MainActivity activity, Session session, BackendClient backendClient,
                                String backendUrl, Conversation2 conversation) {
        this.activity = activity;
        this.session = session;
        this.backendClient = backendClient;
        this.backendUrl = backendUrl;
        this.conversation = conversation;
    }

    @Override
    public boolean getAsBoolean() {
        MainActivity s = activity;
        // Session, client and chat are compared by identity, so an equal but newly created object
        // counts as a change. The URL is compared by value.
        return s.currentSession == session
                && s.backendClient == backendClient
                && backendUrl.equals(s.session.resolveSupabaseUrl())
                && s.currentChat == conversation
                && !s.isFinishing()
                && !s.isDestroyed();
    }
}

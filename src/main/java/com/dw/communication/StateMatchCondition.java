package com.dw.communication;

import java.util.function.BooleanSupplier;

import app.remote.BackendClient;

/**
 * True while the session, backend client, conversation key and backend URL captured when work
 * began are still the activity's current ones, and the transcript cache is still at the generation the
 * key was made in. Session and client are compared by identity, so a replaced object fails even if
 * it holds equal data. Mode 1 also needs the chat to be the open one and still listed.
 */
public final class StateMatchCondition implements BooleanSupplier {
    public final MainActivity activity;
    public final Session session;
    public final BackendClient client;
    public final String conversationKey;
    public final String backendUrl;
    public final Conversation2 chat;
    public final PackedRecord cacheKey;
    public final int mode;

    public StateMatchCondition(MainActivity activity, Session session, BackendClient client, String conversationKey,
            String backendUrl, Conversation2 chat, PackedRecord cacheKey, int mode) {
        this.activity = activity;
        this.session = session;
        this.client = client;
        this.conversationKey = conversationKey;
        this.backendUrl = backendUrl;
        this.chat = chat;
        this.cacheKey = cacheKey;
        this.mode = mode;
    }

    @Override
    public boolean getAsBoolean() {
        if (activity.isFinishing() || activity.isDestroyed()
                || activity.currentSession != session
                || activity.backendClient != client
                || !conversationKey.equals(activity.computeConversationKey())
                || !backendUrl.equals(activity.session.resolveSupabaseUrl())
                || (cacheKey != null && cacheKey.timestamp != activity.actionStore.generation)) {
            return false;
        }
        switch (mode) {
            case 1:
                return activity.currentChat == chat && activity.groups.contains(chat);
            default:
                return chat == null || activity.groups.contains(chat);
        }
    }
}

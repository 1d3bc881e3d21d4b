/*
 * Reports whether state captured when remote work began still matches MainActivity, so a late
 * result can be dropped once the user has switched session, backend client, server or chat.
 * Session, client and chat are compared by reference, so an equal but replaced object counts as
 * stale; the ids are compared with equals.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;
import app.remote.BackendClient;

public final class ConversationStillCurrent implements BooleanSupplier {
    public final int mode; public final MainActivity activity; public final Conversation2 thread;
    public final BackendClient client; public final Session session; public final String threadId; public final String userId;
    /**
     * This constructor always uses mode 1.
     */
    public ConversationStillCurrent(MainActivity activity, Session session, BackendClient client, Conversation2 thread, String threadId, String userId) { mode = 1; this.activity = activity; this.session = session; this.client = client; this.thread = thread; this.threadId = threadId; this.userId = userId; }
    public ConversationStillCurrent(MainActivity activity, Session session, BackendClient client, String threadId, String userId, Conversation2 thread, int mode) { this.mode = mode; this.activity = activity; this.session = session; this.client = client; this.threadId = threadId; this.userId = userId; this.thread = thread; }
    @Override
    public boolean getAsBoolean() {
        switch (mode) {
        case 0: {
        // A null thread skips the chat test; otherwise that chat must still be open and still
        // listed in groups.
        boolean current = activity.remoteSession == session &&
                activity.session2 == client &&
                threadId.equals(activity.computeConversationKey()) &&
                userId.equals(activity.session.resolveSupabaseUrl()) &&
                (thread == null || (activity.currentChat == thread && activity.groups.contains(thread)));
        return current;
    }
        case 1: {
        // Mode 1 reads thread.id, so thread must be non-null here, and it also fails once the
        // activity is finishing or destroyed.
        return activity.remoteSession == session &&
                activity.session2 == client &&
                activity.currentChat == thread &&
                threadId.equals(thread.id) &&
                userId.equals(activity.session.resolveSupabaseUrl()) &&
                activity.session.isSupabase() &&
                CommunicatorUtils.isKnownServer(userId) &&
                !activity.isFinishing() &&
                !activity.isDestroyed();
    }
        default: {
        // Unlike mode 0, a null thread here matches only while no chat is open.
        boolean current = activity.remoteSession == session &&
                activity.session2 == client &&
                threadId.equals(activity.computeConversationKey()) &&
                userId.equals(activity.session.resolveSupabaseUrl()) &&
                activity.currentChat == thread;
        return current;
    }
        }
    }}

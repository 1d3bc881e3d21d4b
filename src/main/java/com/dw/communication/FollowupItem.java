/*
 * Builds a followup entry from JSON, where missing keys become empty strings or false, and tests
 * whether a chat message is the one it refers to.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class FollowupItem {

    public final String chat;
    public final String message;
    public final String remote;
    public final String client;
    public final boolean resolved;

    public FollowupItem(JSONObject item) {
        this.chat = item.optString("chat");
        this.message = item.optString("message");
        this.remote = item.optString("remote");
        this.client = item.optString("client");
        this.resolved = item.optBoolean("resolved");
    }

    public final boolean matches(ChatMessage message) {
        if (message == null) {
            return false;
        }

        // The main id is compared first; the remote and client ids below only count when
        // non-empty, so two blank values never match.
        if (this.message.equals(message.id)) {
            return true;
        }

        if (!this.remote.isEmpty() && this.remote.equals(message.remoteId)) {
            return true;
        }

        return !this.client.isEmpty() && this.client.equals(message.clientMessageId);
    }
}

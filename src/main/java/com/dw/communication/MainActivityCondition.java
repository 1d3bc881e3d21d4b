/*
 * A check that asynchronous work still belongs to the MainActivity state it was started for; mode,
 * set by the constructor, chooses which snapshot is compared. Form 0 compares the active session,
 * the backend client and the current chat by identity. Form 1 compares the client and a session
 * key string, and compares the current chat only when one was captured. Both forms return false
 * once the activity is finishing or destroyed.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class MainActivityCondition implements BooleanSupplier {
    public final int mode;
    public final MainActivity activity;
    public final Object expected;
    public final BackendClient client;
    public final Conversation2 chat;

    @Override
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    Session session = (Session) this.expected;
                    BackendClient client = this.client;
                    Conversation2 chat = this.chat;
                    // These are reference comparisons: a new Session, client or chat object with
                    // equal content still makes the check fail.
                    return activity.activeSession == session && activity.session2 == client && activity.currentChat == chat
                            && !activity.isFinishing() && !activity.isDestroyed();
                }
            default:
                {
                    MainActivity activity = this.activity;
                    BackendClient client = this.client;
                    String key = (String) this.expected;
                    Conversation2 chat = this.chat;
                    boolean paused = MainActivity.previewsPaused;
                    // key must not be null, since equals is called on it. It is compared with a
                    // key rebuilt on every call, so any difference in the rebuilt key makes this
                    // false. A captured chat of null skips the chat comparison.
                    return !activity.isFinishing() && !activity.isDestroyed() && activity.session2 == client
                            && key.equals(activity.buildSessionKey()) && (chat == null || activity.currentChat == chat);
                }
        }
    }

    public MainActivityCondition(MainActivity activity, Session session, BackendClient client, Conversation2 chat) {
        this.mode = 0;
        this.activity = activity;
        this.expected = session;
        this.client = client;
        this.chat = chat;
    }

    public MainActivityCondition(MainActivity activity, BackendClient client, String key, Conversation2 chat) {
        this.mode = 1;
        this.activity = activity;
        this.client = client;
        this.expected = key;
        this.chat = chat;
    }
}

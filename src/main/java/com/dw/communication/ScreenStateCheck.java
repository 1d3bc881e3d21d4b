/*
 * Checks whether MainActivity still shows the state captured when this object was made, in one of
 * two modes fixed by the constructor. Mode 0 needs the ChatKey to be complete. The activity must
 * still hold the same session, client and chat, its Supabase URL must equal expectedValue on a
 * known server, and the session must be signed in. The activity must also be neither finishing nor
 * destroyed. Mode 1 compares the chat, message list, scroll view and session by identity, then the
 * conversation key by value.
 */
package com.dw.communication;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import chat.ChatKey;
import app.remote.BackendClient;

import java.util.function.BooleanSupplier;

public final class ScreenStateCheck implements BooleanSupplier {
    public final int mode;
    public final MainActivity activity;
    public final Conversation2 owner;
    /**
     * first and second hold different types per mode: the message list and scroll view in mode 1,
     * the ChatKey and BackendClient in mode 0.
     */
    public final Object first;
    public final Object second;
    public final Session session;
    public final String expectedValue;

    public ScreenStateCheck(MainActivity activity, Conversation2 owner, LinearLayout messageList, ScrollView scrollView, Session session, String conversationKey) {
        this.mode = 1;
        this.activity = activity;
        this.owner = owner;
        this.first = messageList;
        this.second = scrollView;
        this.session = session;
        this.expectedValue = conversationKey;
    }

    public ScreenStateCheck(MainActivity activity, ChatKey controller, Session session, BackendClient client, Conversation2 targetScreen, String screenTitle) {
        this.mode = 0;
        this.activity = activity;
        this.first = controller;
        this.session = session;
        this.second = client;
        this.owner = targetScreen;
        this.expectedValue = screenTitle;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0 -> {
                ChatKey controller = (ChatKey) this.first;
                BackendClient client = (BackendClient) this.second;
                if (!MainActivity.isComplete(controller)) return false;
                // The == comparisons mean a replaced session, client or chat fails the check, even
                // when its content is equal.
                if (this.activity.activeSession == this.session && this.activity.session2 == client && this.activity.currentChat == this.owner && this.expectedValue.equals(this.activity.session.resolveSupabaseUrl()) && this.activity.session.isSupabase() && CommunicatorUtils.isKnownServer(this.expectedValue) && this.session != null && this.session.signedIn && this.session.signedIn) return this.activity.isFinishing() == false && this.activity.isDestroyed() == false;
                return false;
            }
            // Any mode other than 0 lands here; only mode 1 is built by the constructors.
            default -> {
                LinearLayout messageList = (LinearLayout) this.first;
                ScrollView scrollView = (ScrollView) this.second;
                if (this.activity.currentChat != this.owner || this.activity.messageList != messageList || this.activity.chatScroll != scrollView || this.activity.activeSession != this.session) return false;
                return this.expectedValue.equals(this.activity.computeConversationKey());
            }
        }
    }
}

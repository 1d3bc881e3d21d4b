package com.dw.communication;

import java.util.function.Function;

/** The text a message shows in the open chat besides its own, that is its translation, for search. */
public final class ChatStateCallback implements Function {
    public final MainActivity activity;
    public final Conversation2 conversation;

    public ChatStateCallback(MainActivity activity, Conversation2 conversation) {
        this.activity = activity;
        this.conversation = conversation;
    }

    @Override
    public final Object apply(Object message) {
        return activity.translationOf((ChatMessage) message);
    }
}

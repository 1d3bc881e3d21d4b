package com.dw.communication;

/**
 * Mode 17 redraws a chat after its messages changed, but only while it is still the open one.
 */
public final class ChatLongClickListener implements Runnable {
    public final MainActivity activity;
    public final Conversation2 chat;
    public final int mode;

    public ChatLongClickListener(MainActivity activity, Conversation2 chat, int mode) {
        this.activity = activity;
        this.chat = chat;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (chat != null && chat == activity.currentChat) {
            activity.renderConversation(chat, false);
        }
    }
}

/*
 * Posted task that restores a chat's scroll position. It acts only if the activity's counter,
 * chat, message list and scroll view still match those captured when the task was made; either way
 * it clears the pending flag. It tries the anchor first and falls back to the stored offset. It
 * then updates scroll state and may load older messages.
 */
package com.dw.communication;

import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollRestoreTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final Conversation2 conversation;
    public final LinearLayout messageContainer;
    public final ScrollView scrollView;
    public final int scrollTarget;
    public final ScopedValue listState;
    public final int scrollOffset;

    public ScrollRestoreTask(MainActivity mainActivity, int requestId, Conversation2 conversation, LinearLayout linearLayout, ScrollView scrollView, int scrollTarget, ScopedValue listView, int scrollOffset) {
        this.activity = mainActivity;
        this.requestId = requestId;
        this.conversation = conversation;
        this.messageContainer = linearLayout;
        this.scrollView = scrollView;
        this.scrollTarget = scrollTarget;
        this.listState = listView;
        this.scrollOffset = scrollOffset;
    }

    @Override
    public final void run() {
        MainActivity host = this.activity;
        int activeSendId = host.counter;
        Conversation2 activeTarget = host.currentChat;
        // Skip if the chat or its views changed since this task was posted
        if (this.requestId != activeSendId || activeTarget != this.conversation || host.messageList != this.messageContainer || host.chatScroll != this.scrollView) {
            host.hasPendingForm = false;
            return;
        }
        // Records the target index only once the snapshot is known to be current.
        host.selectedIndex = this.scrollTarget;
        host.hasPendingForm = false;
        if (!MainActivity.scrollToAnchor(this.conversation.messages, this.messageContainer, this.scrollView, this.listState)) {
            this.scrollView.scrollTo(0, this.scrollOffset);
        }
        host.updateScrollState(this.conversation, this.messageContainer, this.scrollView);
        // If the content can scroll neither up nor down, older messages are loaded.
        if (this.scrollView.canScrollVertically(-1) || this.scrollView.canScrollVertically(1)) {
            return;
        }
        host.loadOlderMessages(this.conversation, this.messageContainer, this.scrollView);
    }
}

/*
 * Positions a chat's scroll view after its messages are laid out, then hands over to
 * finishChatRender. It acts only if the activity still shows the same chat, message list and
 * scroll view that were captured, so a run that arrives after a chat switch changes nothing. Both
 * modes do the same work.
 */
package com.dw.communication;

import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Restores the chat scroll position once the same chat, list and scroll view are still shown.
 */
public final class ScrollAfterLayout implements Runnable {
    public final MainActivity activity;
    public final Conversation2 page;
    public final LinearLayout layout;
    public final ScrollView scrollView;
    public final ScopedValue state;
    public final int scrollY;
    public final int mode;

    public ScrollAfterLayout(MainActivity mainActivity, Conversation2 conversation, LinearLayout linearLayout, ScrollView scrollView, ScopedValue state, int scrollY, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.page = conversation;
        this.layout = linearLayout;
        this.scrollView = scrollView;
        this.state = state;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                if (this.activity.currentChat == this.page && this.activity.messageList == this.layout && this.activity.chatScroll == this.scrollView) {
                    // scrollToAnchor is tried first with the saved state; the saved pixel offset
                    // scrollY applies only when it returns false.
                    if (!MainActivity.scrollToAnchor(this.page.messages, this.layout, this.scrollView, this.state)) {
                        this.scrollView.scrollTo(0, this.scrollY);
                    }
                    // The near-bottom flag is read after scrolling so it reflects the restored
                    // position, and finishChatRender runs last, with auto-scrolling already
                    // switched on.
                    this.activity.formatDuration = this.activity.isScrolledNearBottom(this.scrollView);
                    this.activity.autoScrolling = true;
                    this.activity.finishChatRender(this.page, this.layout, this.scrollView);
                    return;
                }
                return;
            default:
                if (this.activity.currentChat == this.page && this.activity.messageList == this.layout && this.activity.chatScroll == this.scrollView) {
                    if (!MainActivity.scrollToAnchor(this.page.messages, this.layout, this.scrollView, this.state)) {
                        this.scrollView.scrollTo(0, this.scrollY);
                    }
                    this.activity.formatDuration = this.activity.isScrolledNearBottom(this.scrollView);
                    this.activity.autoScrolling = true;
                    this.activity.finishChatRender(this.page, this.layout, this.scrollView);
                    return;
                }
                return;
        }
    }
}

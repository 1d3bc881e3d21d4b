/*
 * Acts when a watched view leaves its window. If the activity still shows the same chat, message
 * list and scroll view, it moves focus to the scroll view and clears formatDuration. It then posts
 * an ActivityTask on the container, carrying the captured session and expected value.
 */
package com.dw.communication;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollFocusRestorer implements View.OnAttachStateChangeListener {
    public final MainActivity activity;
    public final Conversation2 owner;
    public final LinearLayout container;
    public final ScrollView scrollView;
    public final Session session;
    public final String expectedValue;

    public ScrollFocusRestorer(MainActivity activity, Conversation2 owner, LinearLayout container, ScrollView scrollView, Session session, String expectedValue) {
        this.activity = activity;
        this.owner = owner;
        this.container = container;
        this.scrollView = scrollView;
        this.session = session;
        this.expectedValue = expectedValue;
    }

    @Override
    public final void onViewAttachedToWindow(View focus) {
    }

    @Override
    public final void onViewDetachedFromWindow(View focus) {
        // These identity checks skip the restore once the screen was switched or rebuilt; the
        // session is not compared here.
        if (this.activity.currentChat != this.owner || this.activity.messageList != this.container || this.activity.chatScroll != this.scrollView) return;
        // requestFocus on a ScrollView can be refused in touch mode unless it is focusable in
        // touch mode first.
        this.scrollView.setFocusableInTouchMode(true);
        this.scrollView.requestFocus();
        this.activity.formatDuration = false;
        this.container.post(new ActivityTask(this, this.owner, this.container, this.scrollView, this.session, this.expectedValue, 19));
    }
}

package com.dw.communication;

import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Runs shortly after the keyboard opens over the chat: while the compose field still has focus and
 * the scroller is still the chat's, the chat is scrolled back to its last message.
 */
public final class DelayedFocusTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final EditText compose;
    public final ScrollView scroller;

    public DelayedFocusTask(MainActivity activity, EditText compose, ScrollView scroller, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.compose = compose;
        this.scroller = scroller;
    }

    @Override
    public final void run() {
        if (compose.hasFocus() && activity.chatScroll == scroller && !SearchPanel.hasPanelFor(scroller)) {
            MainActivity.scrollToBottom(scroller);
        }
    }
}

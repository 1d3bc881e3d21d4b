/*
 * Keeps a chat's message list pinned to the bottom across several animation frames while its
 * layout settles. Each run re-posts itself with one fewer retry, and the last run marks the scroll
 * as finished on the activity.
 */
package com.dw.communication;

import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollSettleRunnable implements Runnable {
        public final MainActivity activity;
        public final Conversation2 chat;
        public final LinearLayout layout;
        public final ScrollView scrollView;
        public final int version;
        public final int retries;

        public ScrollSettleRunnable(MainActivity activity, Conversation2 chat, LinearLayout layout, ScrollView scrollView, int version, int retries) {
            this.activity = activity;
            this.chat = chat;
            this.layout = layout;
            this.scrollView = scrollView;
            this.version = version;
            this.retries = retries;
        }

        @Override
        public final void run() {
            final MainActivity a = activity;
            // Stops the chain as soon as the chat, message list, scroll view or counter differ
            // from the captured ones, or the user has scrolled, so a stale runnable never moves a
            // newer view.
            if (a.currentChat != chat || a.messageList != layout || a.chatScroll != scrollView || a.counter != version || a.userScrolled) return;
            MainActivity.scrollToBottom(scrollView);
            // With retries set to 2, the view is scrolled on three successive frames and the third
            // run takes the final branch.
            if (retries > 0) {
                scrollView.postOnAnimation(new ScrollSettleRunnable(a, chat, layout, scrollView, version, retries - 1));
            } else {
                // On the final run both flags are set before the activity is told that the list is
                // at the bottom.
                a.formatDuration = true;
                a.autoScrolling = true;
                a.onScrolledToBottom(chat, layout, scrollView);
                // Neither direction scrollable yet; schedule a follow-up.
                if (!scrollView.canScrollVertically(-1) && !scrollView.canScrollVertically(1)) {
                    a.followUpScroll(chat, layout, scrollView);
                }
            }
        }
    }

package com.dw.communication;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashSet;

public final class DeferredTask3 implements Runnable {
        public final MainActivity activity;
        public final Conversation2 entry;
        public final ScrollView scrollView;
        public final LinearLayout layout;
public final int mode;

        public DeferredTask3(MainActivity activity, Conversation2 entry, LinearLayout list, ScrollView scroll, int mode) {
            this.mode = mode;
            this.activity = activity;
            this.entry = entry;
            this.layout = list;
            this.scrollView = scroll;
        }

/**
 * This constructor always sets mode 0.
 */
public DeferredTask3(LinearLayout list, ScrollView scroll, MainActivity activity, Conversation2 entry) {
mode = 0;
this.activity = activity;
this.scrollView = scroll;
this.entry = entry;
this.layout = list;
}

        @Override
        public final void run() {
        switch(mode) {
case 0:
        MainActivity.scrollToBottom(scrollView);
        activity.onScrolledToBottom(entry, layout, scrollView);
        return;
case 1: {final MainActivity a = activity;
        HashSet<String> expanded = a.expandedIds2;
        final Conversation2 conv = entry;
        // A stale post does nothing: the chat and its list and scroll views must still be the
        // current ones.
        if (conv == null || conv != a.currentChat || layout == null || scrollView == null) return;
        if (layout != a.messageList || scrollView != a.chatScroll) return;

        // A height of 0 means the view is not laid out yet, so row positions are not usable.
        if (SearchPanel.hasPanelFor(scrollView) || !a.previewsAllowed(conv) || scrollView.getHeight() <= 0) return;
        // At most three previews stay expanded in all; with one already open, two more may be
        // bound here.
        int budget = 3 - expanded.size();
        if (budget <= 0) return;

        int top = scrollView.getScrollY();
        int bottom = top + scrollView.getHeight();
        // Rows within this margin above or below the viewport count. A height of 1000 px gives 200
        // px when 48 dp is smaller.
        int margin = Math.max(a.dp(48), scrollView.getHeight() / 5);
        int checked = 0;
        int count = layout.getChildCount();
        for (int i = 0; i < count && budget > 0; i++) {
            View row = layout.getChildAt(i);
            int rowTop = row.getTop();
            int rowBottom = row.getBottom();
            if (rowBottom < top - Math.max(0, margin) || rowTop > bottom + Math.max(0, margin)) continue;
            ChatMessage message = MainActivity.messageForRow(row, conv.messages, i);
            if (message == null || !a.needsPreview(message) || !a.previewFor(message).isEmpty()) continue;
            // The ninth candidate ends the pass, whether or not the earlier ones got bound.
            if (++checked > 8) break;

            String target = a.previewTargetFor(message);
            if (target.equalsIgnoreCase(message.sourceUrl) || expanded.contains(MainActivity.previewKey(message, target))) continue;

            TextView preview = (TextView) a.previewViews.get(MainActivity.previewViewKey(message));
            if (preview == null) continue;
            preview.setVisibility(View.VISIBLE);
            a.bindPreview(message, preview, false, false);
            budget--;
        }
return;}
        default:

// Mode 2 and above only scroll when formatDuration is set and the chat and views are unchanged.
if (activity.formatDuration && activity.currentChat == entry && activity.messageList == layout && activity.chatScroll == scrollView) MainActivity.scrollToBottom(scrollView);
        }

        }
    }

/*
 * On every scroll change of a chat's message list, reports the scroll to the activity, asks it to
 * load older messages and updates the scroll-to-bottom button. It always passes the chat, list and
 * scroll view captured at construction.
 */
package com.dw.communication;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final
class ScrollSyncListener implements View.OnScrollChangeListener
{
    public final MainActivity activity;
    public final Conversation2 chat;
    public final LinearLayout list;
    public final ScrollView scroll;
    public final ImageButton scrollButton;

    public ScrollSyncListener(MainActivity activity, Conversation2 chat, LinearLayout list, ScrollView scroll, ImageButton scrollButton)
    {
        this.activity = activity;
        this.chat = chat;
        this.list = list;
        this.scroll = scroll;
        this.scrollButton = scrollButton;
    }

    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        MainActivity c = activity;
        Conversation2 currentChat = chat;
        LinearLayout list = this.list;
        ScrollView scroll = this.scroll;
        ImageButton scrollToBottom = scrollButton;
        boolean runtimeFlag = MainActivity.previewsPaused;
        // The scroll is reported first, then older messages are loaded. The button is updated
        // last, so it sees the state after both calls.
        c.onMessagesScrolled(currentChat, list, scroll);
        c.loadOlderMessages(currentChat, list, scroll);
        c.updateScrollButton(scroll, scrollToBottom);
    }
}

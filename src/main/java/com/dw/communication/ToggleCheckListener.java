/*
 * Copies a checkbox's new state into the conversation item, then writes the activity's whole group
 * list to the chat cache so the choice is saved. Both modes do the same thing.
 */
package com.dw.communication;

import android.widget.CompoundButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final Conversation2 item;
    public final int mode;

    public ToggleCheckListener(MainActivity activity, Conversation2 item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                Conversation2 item = this.item;
                boolean paused = MainActivity.previewsPaused;
                mainActivity.getClass();
                // The item is changed in place, and the cache is rebuilt from groups. The change
                // is saved only if this item is an element of that list.
                item.checked = isChecked;
                mainActivity.chatStore.updateConversationCache(mainActivity.groups);
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                Conversation2 item2 = this.item;
                boolean paused2 = MainActivity.previewsPaused;
                mainActivity2.getClass();
                item2.checked = isChecked;
                mainActivity2.chatStore.updateConversationCache(mainActivity2.groups);
                break;
        }
    }
}

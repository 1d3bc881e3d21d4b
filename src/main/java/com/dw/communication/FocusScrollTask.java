/*
 * Scrolls the chat scroll view to the bottom, but only if the field and scroll view it captured
 * are still the activity's current ones, the field still has focus, and no search panel is open on
 * that scroll view. The mode makes no difference, since both cases run the same check.
 */
package com.dw.communication;

import android.widget.EditText;
import android.widget.ScrollView;

public final class FocusScrollTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final EditText inputField;
    public final ScrollView scrollContainer;

    public FocusScrollTask(MainActivity mainActivity, EditText editText, ScrollView scrollView, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.inputField = editText;
        this.scrollContainer = scrollView;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // A run that arrives after the chat was replaced or a search was opened therefore
                // does nothing.
                if (this.activity.inputField == this.inputField && this.inputField.hasFocus() && this.activity.chatScroll == this.scrollContainer && !SearchPanel.hasPanelFor(this.scrollContainer)) {
                    MainActivity.scrollToBottom(this.scrollContainer);
                    return;
                }
                return;
            default:
                if (this.activity.inputField == this.inputField && this.inputField.hasFocus() && this.activity.chatScroll == this.scrollContainer && !SearchPanel.hasPanelFor(this.scrollContainer)) {
                    MainActivity.scrollToBottom(this.scrollContainer);
                    return;
                }
                return;
        }
    }
}

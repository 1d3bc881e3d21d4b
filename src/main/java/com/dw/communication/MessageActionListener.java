/*
 * Click handler bound to one chat message, with the mode choosing the action: refresh group state,
 * open the contact, show reactions, open the attachment, open the message actions, or save the
 * media. Modes 1 and 4 both open the contact and modes 2 and 3 both show the reaction picker;
 * every mode outside 0 to 6 saves the media.
 */
package com.dw.communication;

import android.view.View;
import android.widget.Toast;

import app.bridge.DialogHelper;

public final class MessageActionListener implements View.OnClickListener {
    public final int mode;
    public final ChatMessage message;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.refreshGroupState();
                // Only this message's language key is removed from the stale set, between the
                // group refresh and the flush of pending refreshes.
                main.eventBus.staleKeys.remove(message.language);
                main.flushPendingRefreshes();
                return;
            }
            case 1: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.openContact(message);
                return;
            }
            case 2: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.showReactionPicker(message);
                return;
            }
            case 3: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.showReactionPicker(message);
                return;
            }
            case 4: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.openContact(message);
                return;
            }
            case 5: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.openAttachment(message);
                return;
            }
            case 6: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                main.openMessageActions(message);
                return;
            }
            default: {
                MainActivity main = activity;
                ChatMessage message = this.message;
                boolean paused = MainActivity.previewsPaused;
                // A non-blank reference is treated as already saved: the notice is shown and no
                // download starts. A reference of only spaces counts as blank and falls through to
                // the download check.
                String savedReference = message.reference;
                if (savedReference != null && !savedReference.trim().isEmpty()) {
                    DialogHelper.showNotice(main, "Saved on this phone", main, 0);
                    return;
                } else {
                    String mediaUrl = message.mediaUrl;
                    // The download starts only for an "http" prefix, which also matches "https".
                    // Any other value, or a view-once message, makes the click do nothing.
                    if (mediaUrl != null && mediaUrl.startsWith("http") && !message.viewOnce) {
                        // The short toast appears first, then the download runs off the UI thread
                        // on a named thread.
                        Toast.makeText(main, "Saving file on this phone...", 0).show();
                        new Thread(new MessageActionTask(main,
                                message, 17), "dw-media-download").start();
                        return;
                    }
                    return;
                }
            }
        }
    }

    public MessageActionListener(MainActivity activity, ChatMessage message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }
}

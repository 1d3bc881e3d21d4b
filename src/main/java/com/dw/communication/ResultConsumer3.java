/*
 * Consumer whose mode picks how a value is used for a conversation: every mode except 1 passes the
 * text to pendingVoiceNote, and mode 1 jumps to the message whose remote id matches the value.
 */
package com.dw.communication;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.bridge.DialogHelper;

import java.util.function.Consumer;

public final class ResultConsumer3 implements Consumer {
    public final int mode;
    public final Conversation2 thread;
    public final MainActivity activity;

    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                Conversation2 conversation = this.thread;
                String text = (String) value;
                boolean paused = MainActivity.previewsPaused;
                main.pendingVoiceNote(conversation, text);
                return;
            }
            case 1: {
                MainActivity main = activity;
                Conversation2 conversation = this.thread;
                // The value must be a non-null String: it is cast, and equals is called on it.
                String messageId = (String) value;
                boolean paused = MainActivity.previewsPaused;
                main.getClass();
                int index = 0;
                // Linear search over the loaded messages; only the first match is considered.
                while (index < conversation.messages.size()) {
                    ChatMessage message = (ChatMessage) conversation.messages.get(index);
                    if (!messageId.equals(message.remoteId)) {
                        index++;
                        continue;
                    }
                    // A muted or locked match is treated as unavailable. For messages A, B, C with
                    // B matching at index 1, an unmuted, unlocked B scrolls to index 1, while a
                    // locked B shows the notice.
                    if (!message.muted && !message.locked) {
                        // Switches to the conversation only when a different one is on screen.
                        if (main.currentChat != conversation) {
                            main.showConversation(conversation, false);
                        }
                        LinearLayout messageList = main.messageList;
                        // If either view is missing the jump is abandoned and the notice is shown.
                        if (messageList != null) {
                            ScrollView chatScroll = main.chatScroll;
                            if (chatScroll != null) {
                                main.scrollToMessage(conversation, messageList, chatScroll, index);
                                return;
                            }
                        }
                    }
                    break;
                }
                // Reached when nothing matches, or when the match cannot be shown.
                DialogHelper.showNotice(main, "Source message is not available in messages loaded on this phone.", main, 1);
                return;
            }
            default: {
                MainActivity main = activity;
                Conversation2 conversation = this.thread;
                String text = (String) value;
                boolean paused = MainActivity.previewsPaused;
                main.pendingVoiceNote(conversation, text);
            }
        }
    }

    public ResultConsumer3(MainActivity activity, Conversation2 conversation, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.thread = conversation;
    }
}

package com.dw.communication;

import android.view.View;
import android.widget.Toast;

public final class ChatClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Conversation2 chat;

    public ChatClickListener2(MainActivity activity, Conversation2 chat, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.chat = chat;
    }

    /**
     * Dispatches on kind. Several kinds share an action: 2 and 12 to 15 show photo options, 7 and
     * 17 show the translate dialog, and 11 and any unlisted kind open the conversation.
     */
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showChatMenu(chat);
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                // Only kind 1 clears replyTarget before opening the conversation; kind 11 and the
                // default keep it.
                activity.replyTarget = null;
                activity.showConversation(chat, false);
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showPhotoOptions(chat, true);
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                // chat is used without a null check here, unlike kinds 4 and 5.
                activity.startCall(chat.peerEmail, "voice", chat.id, false);
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                // A missing chat shows a toast instead of starting the call.
                if (chat == null)
                    Toast.makeText(activity, "Open a chat with this contact first.",
                            Toast.LENGTH_SHORT).show();
                else
                    activity.startCall(chat.peerEmail, "voice", chat.id, false);
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                if (chat == null)
                    Toast.makeText(activity, "Open a chat with this contact first.",
                            Toast.LENGTH_SHORT).show();
                else
                    activity.startCall(chat.peerEmail, "video", chat.id, false);
                break;
            }
            case 6: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                // A missing chat does nothing.
                if (chat != null)
                    activity.showCallOptionsDialog(chat);
                break;
            }
            case 7: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showTranslateDialog(chat);
                break;
            }
            case 8: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showContactSheet(chat);
                break;
            }
            case 9: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.loadMembers(chat);
                break;
            }
            case 10: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showActionSheet(chat);
                break;
            }
            case 11: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showConversation(chat, false);
                break;
            }
            case 12: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showPhotoOptions(chat, true);
                break;
            }
            case 13: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showPhotoOptions(chat, true);
                break;
            }
            case 14: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showPhotoOptions(chat, true);
                break;
            }
            case 15: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showPhotoOptions(chat, true);
                break;
            }
            case 16: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showRenameGroupDialog(chat);
                break;
            }
            case 17: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showTranslateDialog(chat);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                Conversation2 chat = this.chat;
                boolean pausePreviews = MainActivity.previewsPaused;
                activity.showConversation(chat, false);
            }
        }
    }
}

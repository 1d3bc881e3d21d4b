/*
 * Handles a confirm button in a dialog by running one of four actions on a Conversation2, chosen
 * by mode. Mode 0 leaves the group, mode 1 clears its photo, mode 2 removes it locally, and any
 * other mode turns on automatic replies. The which argument is never read, so the listener must be
 * attached only to the button that confirms.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Conversation2 item;
    public final int mode;

    public DialogActionListener(MainActivity activity, Conversation2 group, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = group;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                Conversation2 conversation2 = this.item;
                boolean paused = MainActivity.previewsPaused;
                // Sends the leave update in the background with empty extra fields and the message
                // text to show.
                mainActivity.updateGroupInBackground(conversation2, "leave", "", "", "You left the group.", false);
                break;
            case 1:
                MainActivity mainActivity2 = this.activity;
                Conversation2 conversation22 = this.item;
                boolean paused2 = MainActivity.previewsPaused;
                // Passes null as the new photo for this group.
                mainActivity2.saveGroupPhoto(conversation22, null);
                break;
            case 2:
                MainActivity mainActivity3 = this.activity;
                Conversation2 group = this.item;
                // Steps run in this order: drop pending actions for the group id, close any open
                // transcribe dialog, remove the group from the list, write the list to the cache,
                // then go back to screen 0. The cache is saved only after the group is gone, so it
                // does not keep the removed group.
                mainActivity3.actionStore.removeMatching(group.id);
                TranscribeDialog.dismissActive();
                mainActivity3.groups.remove(group);
                mainActivity3.chatStore.updateConversationCache(mainActivity3.groups);
                mainActivity3.showScreen(0);
                break;
            default:
                MainActivity mainActivity4 = this.activity;
                Conversation2 item = this.item;
                boolean paused3 = MainActivity.previewsPaused;
                mainActivity4.getClass();
                // Stores the enabled flag for this chat id, then shows a confirmation message.
                JsonUtils.setAutoReplyEnabled(mainActivity4, item.id, true);
                util.StringFormatter.showMessage(mainActivity4, "Jatayu AI automatic replies are on in this chat.", mainActivity4, 0);
                break;
        }
    }
}

/*
 * Handles a dialog button for one chat message. Mode 0 starts MessageActionTask with mode 16 on a
 * new thread; any other mode passes the message to onMessageAction as "deleteForEveryone".
 */
package com.dw.communication;

import android.content.DialogInterface;
import android.widget.Toast;

public final class MessageActionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ChatMessage message;
    public final int mode;

    public MessageActionClickListener(MainActivity mainActivity, ChatMessage entry, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.message = entry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                ChatMessage entry = this.message;
                boolean z = MainActivity.previewsPaused;
                // The toast shows at once, while the work runs on its own named thread and stays
                // off the thread that handles the click.
                Toast.makeText(mainActivity, "Opening...", 0).show();
                new Thread(new MessageActionTask(mainActivity, entry, 16), "dw-view-once-open").start();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                ChatMessage entry2 = this.message;
                boolean z2 = MainActivity.previewsPaused;
                // MessageActionTask with mode 0 and two RouteConfigTask(1) instances are handed to
                // onMessageAction, together with the action name and an empty string.
                mainActivity2.onMessageAction(entry2, "deleteForEveryone", "", new MessageActionTask(mainActivity2, entry2, 0), new RouteConfigTask(1), new RouteConfigTask(1));
                return;
        }
    }
}

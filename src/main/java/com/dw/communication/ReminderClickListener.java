/*
 * Maps a click on a reminder view to one of four behaviours, chosen by the action code fixed at
 * construction. Codes 0 and 1 hand the reminder to the presenter's performAction as "snooze" or
 * "done". Code 2 asks for confirmation first and only passes the reminder to ApplyCallback if the
 * user confirms. Any other code opens the reminder's conversation in the main activity.
 */
package com.dw.communication;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;

public final class ReminderClickListener implements View.OnClickListener {
    public final ReminderDialog presenter;
    public final JSONObject reminder;
    public final int action;

    public ReminderClickListener(ReminderDialog p, JSONObject r, int action) {
        this.action = action;
        presenter = p;
        reminder = r;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0:
                presenter.performAction("snooze", reminder);
                break;
            case 1:
                presenter.performAction("done", reminder);
                break;
            case 2:
                ReminderDialog cancelPresenter = presenter;
                JSONObject cancelReminder = reminder;
                // The "Keep" button has a null listener, so it only closes the prompt; the
                // positive button passes the reminder to ApplyCallback with code 0.
                new AlertDialog.Builder(cancelPresenter.activity)
                        .setMessage("Cancel this reminder?")
                        .setNegativeButton("Keep", null)
                        .setPositiveButton("Cancel reminder", new ApplyCallback(cancelPresenter, cancelReminder, 0))
                        .show();
                break;
            default: {
                ReminderDialog dialog = presenter;
                JSONObject reminderObject = reminder;
                // Does nothing while the presenter's enabled supplier returns false. Otherwise the
                // reminder dialog is dismissed before any lookup, so it still closes when no group
                // matches conversationId (optString yields an empty string if the key is missing).
                if (dialog.enabled.getAsBoolean()) {
                    dialog.dialog.dismiss();
                    MainActivityCallbacks callback = dialog.callback;
                    String conversationId = reminderObject.optString("conversationId");
                    MainActivity activity = callback.activity;
                    Conversation2 conversation = activity.findGroup(conversationId);
                    if (conversation != null) activity.showConversation(conversation, false);
                }
            }
        }
    }
}

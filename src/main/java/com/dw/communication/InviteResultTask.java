/*
 * Reports the outcome of a contact action on the UI: success with a contact either opens its chat
 * or explains why it cannot, and failure shows the returned message or a fallback. Mode 0 always
 * shows a toast before opening a chat; other modes open an accepted contact silently and warn when
 * the other person has already sent an invite.
 */
package com.dw.communication;

import android.widget.Toast;

import contacts.ContactActionResult;

public final class InviteResultTask implements Runnable {
    public final int mode;
    public final ContactActionResult outcome;
    public final MainActivity activity;

    @Override
    public final void run() {
        int mode = this.mode;
        String sentMessage = "Invitation sent. You can message now.";
        switch (mode) {
            case 0: {
                MainActivity main = activity;
                ContactActionResult outcome = this.outcome;
                boolean paused = MainActivity.previewsPaused;
                boolean succeeded = outcome.success;
                // value must be a ContactInvite. Any other type throws ClassCastException.
                ContactInvite contact = (ContactInvite) outcome.value;
                if (succeeded && contact != null) {
                    String chatId = contact.id;
                    // An id made only of whitespace counts as missing, so the chat is not opened
                    // and the user is asked to sync contacts.
                    if (chatId != null && !chatId.trim().isEmpty()) {
                        // Duration 0 is Toast.LENGTH_SHORT and 1 is Toast.LENGTH_LONG.
                        Toast.makeText(main, contact.isAccepted() ? "Contact ready." : sentMessage, 0).show();
                        main.openContactChat(contact);
                    } else {
                        Toast.makeText(main, "Invitation sent. Sync contacts to open the chat.", 1).show();
                    }
                } else {
                    // The message is cast to String; a null message falls back to a generic
                    // failure text.
                    String error = (String) outcome.message;
                    Toast.makeText(main, error == null ? "Invitation failed." : error, 1).show();
                }
                return;
            }
            default: {
                MainActivity main = activity;
                ContactActionResult outcome = this.outcome;
                boolean paused = MainActivity.previewsPaused;
                boolean succeeded = outcome.success;
                ContactInvite contact = (ContactInvite) outcome.value;
                if (succeeded && contact != null) {
                    // An accepted contact opens its chat directly, with no id check and no toast.
                    if (contact.isAccepted()) {
                        main.openContactChat(contact);
                    } else {
                        String chatId = contact.id;
                        // For a contact not yet accepted, a non-blank id lets the chat open after
                        // a short toast.
                        if (chatId != null && !chatId.trim().isEmpty()) {
                            Toast.makeText(main, "Invitation sent. You can message now.", 0).show();
                            main.openContactChat(contact);
                        } else {
                            // Without an id nothing opens; the text depends on whether the invite
                            // is incoming and still pending.
                            Toast.makeText(main,
                                    contact.isIncomingPending() ? "This person already invited you. Open Contacts to accept."
                                    : "Invitation sent.", 1).show();
                        }
                    }
                } else {
                    String error = (String) outcome.message;
                    Toast.makeText(main, error == null ? "Contact request failed." : error, 1).show();
                }
                return;
            }
        }
    }

    public InviteResultTask(MainActivity activity, ContactActionResult outcome, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.outcome = outcome;
    }
}

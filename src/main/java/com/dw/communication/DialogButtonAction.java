package com.dw.communication;

import android.content.DialogInterface;

/**
 * "Stop retrying" in the unconfirmed-request dialog: the stored request is dropped, so the next
 * send builds a new one from the form instead of resending the old body.
 */
public final class DialogButtonAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConversationPanel controller;

    public DialogButtonAction(ConversationPanel controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.pendingRequest = null;
        controller.updateControls();
    }
}

/*
 * Clears ConversationPanel's dialog references when a dialog closes, then calls updateControls so
 * the panel reflects that no dialog is open. Mode 0 also drops dialogLayout and errorView; every
 * other mode only clears scheduleDialog. The fields are cleared before updateControls, so that
 * call already sees them as null.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
    public final int mode;
    public final ConversationPanel owner;

    public DialogDismissListener3(ConversationPanel conversationPanel, int i) {
        this.mode = i;
        this.owner = conversationPanel;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                ConversationPanel conversationPanel = this.owner;
                conversationPanel.scheduleDialog = null;
                conversationPanel.dialogLayout = null;
                conversationPanel.errorView = null;
                conversationPanel.updateControls();
                break;
            case 1:
                ConversationPanel conversationPanel2 = this.owner;
                conversationPanel2.scheduleDialog = null;
                conversationPanel2.updateControls();
                break;
            default:
                ConversationPanel conversationPanel3 = this.owner;
                conversationPanel3.scheduleDialog = null;
                conversationPanel3.updateControls();
                break;
        }
    }
}

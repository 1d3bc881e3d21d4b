/*
 * Handles a dialog button click for a GrammarDialog. Mode 0 closes the dialog. Any other mode,
 * unless the dialog is already closed, switches it to download-only and starts the check again
 * with true.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final GrammarDialog owner;

    public DialogCloseListener(GrammarDialog grammarDialog, int mode) {
        this.mode = mode;
        this.owner = grammarDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                this.owner.close();
                return;
            default:
                GrammarDialog grammarDialog = this.owner;
                // A click that arrives after close leaves downloadOnly unchanged and starts no new
                // check.
                if (grammarDialog.closed) {
                    return;
                }
                // Set first, so the flag is already true when startCheck runs.
                grammarDialog.downloadOnly = true;
                grammarDialog.startCheck(true);
                return;
        }
    }
}

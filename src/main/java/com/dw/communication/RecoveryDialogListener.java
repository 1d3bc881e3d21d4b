/*
 * Dialog button listener for document recovery: through the activity's runTask, kind 0 runs a
 * RecoveryTask2 with mode 2 for the document, and any other kind runs one with mode 3.
 */
package com.dw.communication;

import android.content.DialogInterface;

public final class RecoveryDialogListener implements DialogInterface.OnClickListener{
    public final int kind;
    public final DocumentRecoveryActivity activity;
    public final String documentId;

    public RecoveryDialogListener(final DocumentRecoveryActivity activity, final String documentId, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.documentId = documentId;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The action is fixed by kind when the listener is created, not by the button index passed
        // in.
        switch (kind) {
            case 0:
                this.activity.runTask(new RecoveryTask2(this.activity, this.documentId, 2));
                break;
            default:
                this.activity.runTask(new RecoveryTask2(this.activity, this.documentId, 3));
                break;
        }
    }
}

/*
 * Runnable that shows one fixed status, message or error on the document recovery screen, chosen
 * by type.
 */
package com.dw.communication;

public final class DocumentRecoveryTask implements Runnable {
    public final int type;
    public final DocumentRecoveryActivity activity;

    public DocumentRecoveryTask(DocumentRecoveryActivity documentRecoveryActivity, int i) {
        this.type = i;
        this.activity = documentRecoveryActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                int i = DocumentRecoveryActivity.STATE_IDLE;
                // Only type 0 sets a status instead of showing text. Types 1 and 3 show success
                // messages, and type 2 and every other value show errors.
                this.activity.setStatus("unavailable");
                return;
            case 1:
                int i2 = DocumentRecoveryActivity.STATE_IDLE;
                this.activity.showMessage("Saved to Files");
                return;
            case 2:
                int i3 = DocumentRecoveryActivity.STATE_IDLE;
                this.activity.showError("Document recovery is not available on this server yet.");
                return;
            case 3:
                int i4 = DocumentRecoveryActivity.STATE_IDLE;
                this.activity.showMessage("Copy shared");
                return;
            default:
                int i5 = DocumentRecoveryActivity.STATE_IDLE;
                this.activity.showError("Your session changed. Reopen this screen after signing in.");
                return;
        }
    }
}

package com.dw.communication;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

/**
 * One of the {@link View.OnClickListener}s in {@link DocumentRecoveryActivity}.
 * Captures the activity, the file name, and the mode that selects the action:
 * 0 asks before saving the shared copy, 1 and 2 run a recovery task, any other
 * value lets the user pick a document to export to.
 */
public final class DocumentRecoveryClickListener implements View.OnClickListener {
    public final int mode;

    public final DocumentRecoveryActivity activity;
    public final String fileName;

    public DocumentRecoveryClickListener(DocumentRecoveryActivity activity,
                                  String fileName,
                                  int mode) {
        this.activity = activity;
        this.fileName = fileName;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // The mapping is not the identity: mode 1 runs task mode 1, and mode 2 runs task mode 0.
        switch (this.mode) {
            case 0:
                // Saving proceeds only through this confirmation's positive button.
                new AlertDialog.Builder(activity).setTitle("Save the shared copy?")
                        .setMessage("The copy is kept in Kestrel's private storage on this phone after its fingerprint is verified.")
                        .setNegativeButton("Not now", null)
                        .setPositiveButton("Save", new RecoveryDialogListener(activity, this.fileName, 0)).show();
                break;

            case 1:
                this.activity.runTask(
                        new RecoveryTask2(this.activity, this.fileName, 1));
                break;

            case 2:
                this.activity.runTask(
                        new RecoveryTask2(this.activity, this.fileName, 0));
                break;

            default:
                // The file name is offered as the suggested title. The chosen location comes back
                // in onActivityResult under request code 7_602, which must match the code the
                // activity checks.
                this.activity.startActivityForResult(
                        new Intent("android.intent.action.CREATE_DOCUMENT")
                                .addCategory(Intent.CATEGORY_OPENABLE).setType("application/octet-stream")
                                .putExtra(Intent.EXTRA_TITLE, this.fileName),
                        7_602);
                break;

        }
    }
}

package com.dw.communication;

import android.content.Intent;
import android.view.View;

/**
 * A row of the peer-copies list: tapping it opens that copy in its own recovery screen, with the
 * same extras a chat message uses to open its document.
 */
public final class RowAction implements View.OnClickListener {
    public final DocumentRecoveryActivity activity;
    public final String copyId;
    public final String fileName;

    // The callers pass a kind; every kind opens the copy the same way.
    public RowAction(DocumentRecoveryActivity activity, String copyId, String fileName, int kind) {
        this.activity = activity;
        this.copyId = copyId;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DocumentRecoveryActivity.class)
                .putExtra("attachmentId", copyId)
                .putExtra("fileName", fileName));
    }
}

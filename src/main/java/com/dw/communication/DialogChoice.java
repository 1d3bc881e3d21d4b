package com.dw.communication;

import android.content.DialogInterface;

import java.util.List;

/**
 * The list of colleagues' copy requests: the picked request, by position, gets the copy uploaded
 * from this phone.
 */
public final class DialogChoice implements DialogInterface.OnClickListener {
    public final int kind;
    public final DocumentRecoveryActivity activity;
    public final List requests;

    public DialogChoice(DocumentRecoveryActivity activity, List requests, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requests = requests;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CopyRequestStatus request = (CopyRequestStatus) requests.get(which);
        activity.runTask(new RecoveryTask2(activity, request.requestId, 3));
    }
}

/*
 * Dialog button handler that submits a revision to its ActionRequestDialog. It sends "reopen" when
 * reopen is true and "close" otherwise, along with the stored payload and a null second argument.
 * The dialog and the button pressed are ignored.
 */
package com.dw.communication;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class ReopenCloseClickListener implements DialogInterface.OnClickListener {

    public final ActionRequestDialog owner;

    public final JSONObject payload;

    public final boolean reopen;

    public ReopenCloseClickListener(ActionRequestDialog owner, JSONObject payload, boolean reopen) {
        this.owner = owner;
        this.payload = payload;
        this.reopen = reopen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.submitRevision(reopen ? "reopen" : "close", null, payload);
    }
}

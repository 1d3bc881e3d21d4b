/*
 * Background task that applies one recovery step to the activity's current document and then hands
 * the result to the UI thread. Every kind checks the token, then runs a DocumentCopyTask through
 * client.withLocalDocument with the flag true. Kinds 0 to 2 then reread the local metadata and
 * post it in a DocumentRecoveryRunnable, while any other kind posts a DocumentRecoveryTask without
 * rereading. An exception from the check or the copy propagates out of runTask before anything is
 * posted to the UI.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecoveryTask2 implements ThrowingTask {
    public final int kind;
    public final DocumentRecoveryActivity activity;
    public final String token;

    public RecoveryTask2(DocumentRecoveryActivity activity, String token, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.token = token;
    }

    @Override public final void runTask() throws CodedException, IOException, JSONException {
        switch (kind) {
            case 0: {
                DocumentRecoveryActivity activity = this.activity;
                DocumentRecoveryClient client = activity.client;
                String documentId = activity.documentId;
                RecoveryUtils.requireValidId(token);
                // Kind 0 pairs copy mode 4 with UI code 5, kind 1 pairs 2 with 3, kind 2 pairs 0
                // with 8, and any other kind pairs 1 with a DocumentRecoveryTask of code 3.
                client.withLocalDocument(documentId, true,
                        new DocumentCopyTask(client, documentId, token, 4));
                // Metadata is read after withLocalDocument returns and is passed unchanged to the
                // UI runnable.
                JSONObject backup = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, backup, 5));
                break;
            }
            case 1: {
                DocumentRecoveryActivity activity = this.activity;
                DocumentRecoveryClient client = activity.client;
                String documentId = activity.documentId;
                RecoveryUtils.requireValidId(token);
                client.withLocalDocument(documentId, true,
                        new DocumentCopyTask(client, documentId, token, 2));
                JSONObject backup = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, backup, 3));
                break;
            }
            case 2: {
                DocumentRecoveryActivity activity = this.activity;
                DocumentRecoveryClient client = activity.client;
                String documentId = activity.documentId;
                RecoveryUtils.requireValidId(token);
                client.withLocalDocument(documentId, true,
                        new DocumentCopyTask(client, documentId, token, 0));
                JSONObject backup = activity.client.readLocalMetadata(activity.documentId);
                activity.runOnUiThread(new DocumentRecoveryRunnable(activity, backup, 8));
                break;
            }
            default: {
                DocumentRecoveryActivity activity = this.activity;
                DocumentRecoveryClient client = activity.client;
                String documentId = activity.documentId;
                RecoveryUtils.requireValidId(token);
                client.withLocalDocument(documentId, true,
                        new DocumentCopyTask(client, documentId, token, 1));
                activity.runOnUiThread(new DocumentRecoveryTask(activity, 3));
                break;
            }
        }
    }
}

/*
 * Serves three roles whose meaning for the owner and uri fields depends on the entry point.
 * runTask treats them as a recovery activity and a content Uri: it checks the file size, updates
 * metadata, stores the document in chunks, reads its state and posts the result to the UI thread.
 * parse treats them as a recovery client and a document id: it confirms the pending receipt, then
 * verifies the local copy or marks it missing. j treats them as a Context and an Intent, and it
 * chains a follow-up only when the task reports 402.
 */
package com.dw.communication;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentRecoveryTask2 implements ThrowingTask, JsonParser, e3.a_2 {
    public final Object owner, uri;
    public final boolean overwrite;

    public DocumentRecoveryTask2(Object owner, Object uri, boolean overwrite) {
        this.owner = owner; this.uri = uri; this.overwrite = overwrite;
    }

    @Override
    public final void runTask() throws CodedException, IOException, JSONException {
        DocumentRecoveryActivity act = (DocumentRecoveryActivity) owner;
        Uri uri = (Uri) this.uri;
        boolean full = this.overwrite;
        long size;
        // try-with-resources closes the descriptor. A null descriptor gives -1, and getLength
        // itself returns -1 when the length is unknown.
        try (AssetFileDescriptor descriptor = act.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            size = descriptor == null ? -1L : descriptor.getLength();
        }
        // Unknown and empty files, with a size of -1 or 0, fail here with code "integrity", so
        // only sizes of 1 or more reach the cap check below.
        if (size < 1) throw new CodedException("integrity", "Unknown file size.", 0);
        // The cap is inclusive: 100,000,000 bytes passes and 100,000,001 bytes throws "oversize".
        if (size < 1 || size > 100000000L) {
            throw DocumentRecoveryClient.exception("oversize", "Each document may be up to 100 MB.");
        }
        // Metadata is updated only after the size cap is checked. A file over 100,000,000 bytes
        // fails before this call and leaves it unchanged.
        act.client.updateFileMetadata(act.documentId, null, full);
        // The chunk saver gets the checked size and a SecureStore that reads from the same Uri, so
        // the stored bytes are bound to the length verified above.
        act.client.withLocalDocument(act.documentId, true, new DocumentChunkSaver(act.client, act.documentId, size, new SecureStore(act, size, uri), full));
        // A second local-document pass reads the resulting "state"; optString yields an empty
        // string when the handler's object has no such key.
        act.recoveryState = ((JSONObject) act.client.withLocalDocument(act.documentId, true, new DocumentResponseHandler(act.client, act.documentId, 2))).optString("state");
        JSONObject meta = act.client.readLocalMetadata(act.documentId);
        act.runOnUiThread(new DocumentRecoveryRunnable(act, meta, 1));
    }

    @Override
    public final Object parse(JSONObject server) throws CodedException, IOException, JSONException {
        DocumentRecoveryClient store = (DocumentRecoveryClient) owner;
        String scoped = (String) uri;
        boolean confirmed = overwrite;
        // The receipt is confirmed before anything else, so it happens even when the manifest is
        // absent.
        store.confirmPendingReceipt(scoped, server);
        JSONObject manifest = server.optJSONObject("manifest");
        if (manifest == null) {
            // Without a manifest nothing is verified: the state is "missing" only if the server's
            // "local" field says so, and "unknown" otherwise.
            return new JSONObject().put("state", "missing".equals(server.optString("local")) ? "missing" : "unknown");
        }
        try {
            store.verifyLocalCopy(scoped, server, confirmed);
            store.logRecovery(0, 0, scoped, "saved_locally");
            return new JSONObject().put("state", "verified");
        } catch (CodedException e) {
            // Only "local_missing" and "local_corrupt" become a missing state; these mark the
            // local copy, confirm the receipt again and log the reason, while any other
            // CodedException is rethrown.
            if ("local_missing".equals(e.code) || "local_corrupt".equals(e.code)) {
                String reason = e.code;
                store.markLocal(scoped, "missing", server);
                store.confirmPendingReceipt(scoped, server);
                store.logRecovery(0, 0, scoped, reason);
                return new JSONObject().put("state", "missing").put("reason", reason);
            }
            throw e;
        }
    }

    @Override
    public final Object j(e3.i_2 task) {
        Context ctx = (Context) owner;
        Intent data = (Intent) this.uri;
        boolean keep = overwrite;
        // The task's value is unboxed as an Integer, so a null value throws. A value of 402
        // returns the chained task, and every other value returns the given task unchanged.
        if ((Integer) task.e() == 402) {
            return k4.k_2.a(ctx, data, keep).j(new g.a_2(1), new cb.e_2(14));
        }
        return task;
    }
}

/*
 * JSON callback for a DocumentRecoveryClient, tied to one document id, with three behaviours
 * chosen by mode. Mode 0 parses the pending copy requests into a list. Mode 1 marks the local copy
 * missing, deletes its chunk files and zeroes the chunk count, then tries to confirm a receipt.
 * Other modes fetch and check the server's status for the document.
 */
package com.dw.communication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.DialogHelper;
import app.remote.BackendClient;

public final class DocumentResponseHandler implements JsonParser {
    public final int mode;
    public final DocumentRecoveryClient client;
    public final String documentId;

    public DocumentResponseHandler(DocumentRecoveryClient client, String documentId, int mode) {
        this.mode = mode;
        this.client = client;
        this.documentId = documentId;
    }

    @Override
    public final Object parse(JSONObject json) throws CodedException, IOException, JSONException {
        switch (mode) {
            case 0: {
            // Mode 0 ignores the json argument and asks the server directly.
            var response =
                client.postDocumentAction(
                    "pending", client.buildReceiptBody(documentId, null));
            var items =
                response.optJSONArray("requests");
            // A missing array or more than four entries is rejected; an empty array yields an
            // empty list.
            if ((items == null) || (items.length() > 4)) {
                throw DocumentRecoveryClient.exception(
                    "invalid_response", "Copy requests are unavailable.");
            }
            var requests =
                new ArrayList<>();
            for (var index = 0; index < items.length(); index++) {
                var item = items.optJSONObject(index);
                if (item == null) {
                    throw DocumentRecoveryClient.exception(
                        "invalid_response", "Copy requests are unavailable.");
                }
                var requestId =
                    item.optString("requestId", null);
                // Each entry needs a requestId that passes requireValidId, and one bad entry fails
                // the whole batch.
                RecoveryUtils.requireValidId(requestId);
                requests.add(
                    RecoveryUtils.parseCopyResponse(requestId, item));
            }
            return requests;
        }
            case 1: {
            var document = client;
            var attachmentId = documentId;
            document.markLocal(attachmentId, "missing", json);
            BackendClient store = document.store;
            var total = json.optInt("chunks", 0);
            // Counts below zero or above 382 are rejected before any chunk file is touched. A
            // missing field counts as zero and deletes nothing.
            if ((total < 0) || (total > 382)) {
                throw new CodedException("invalid_chunk", "Invalid local chunk count.", 0);
            }
            var chunkDirectory = store.getChunkDirectory(attachmentId);
            for (var index = 0; index < total; index++) {
                // Each chunk file is named from its index with a chunk- prefix. An absent file is
                // skipped, but one that exists and cannot be deleted aborts with an IOException.
                var chunk = new File(chunkDirectory, DialogHelper.appendNumber(index, "chunk-"));
                if (chunk.exists() && !chunk.delete()) {
                    throw new IOException("Could not remove the local copy.");
                }
            }
            document.ensureSessionActive();
            // The zero count is saved only after every chunk file is gone, so a failed delete
            // leaves the stored count unchanged.
            json.put("chunks", 0);
            document.saveMetadata(attachmentId, json);
            try {
                document.ensureSessionActive();
                if (
                    (!document.recoveryReady)
                        || (document.deviceCredentials == null)
                ) throw DocumentRecoveryClient.exception(
                    "unavailable", "Document recovery is not available.");
                document.confirmPendingReceipt(attachmentId, json);
            } catch (Exception confirmationException) {
                document.ensureSessionActive();
                document.logRecovery(0, 0,
					attachmentId, "missing_pending_sync");
                return new JSONObject().put("state", "missing_pending_sync");
            }
            document.logRecovery(0, 0, attachmentId, "missing");
            return new JSONObject().put("state", "missing");
        }
            default: {
			var response = client
				.postDocumentAction("status", new JSONObject().put("attachmentId", documentId));
			var serverState = response.optString("server");
			var localState = response.optString("state");
			// The answer is accepted only if both states are in their allowed sets, it names this
			// same attachment, and retentionEnabled is exactly false. A missing retentionEnabled
			// fails the check.
			if (
				(!java.util.Arrays.asList(new String[] { "present", "missing", "unknown" }).contains(serverState))
					|| (!documentId.equals(response.optString("attachmentId")))
					|| (!java.util.Arrays.asList(new String[] {
						"server_available",
						"expired",
						"request_available",
						"unknown" }).contains(localState))
					|| (!Boolean.FALSE.equals(response.opt("retentionEnabled")))
			) throw DocumentRecoveryClient.exception(
					"invalid_response", "Document status is unavailable.");
			client.logRecovery(0, 0, documentId, localState);
			return response;
        }
        }
    }
}

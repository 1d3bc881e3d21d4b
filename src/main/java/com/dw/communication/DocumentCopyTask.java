/*
 * Runs one step of copying a document through a temporary server-side copy request: receiving a
 * ready copy chunk by chunk, uploading local chunks, polling or creating a request, or cancelling
 * it. Each step posts a document action through the recovery client and parses the reply with
 * parseCopyResponse. All steps except the upload record that status in the caller's stored JSON,
 * persist it with saveMetadata and report progress through logRecovery. Data moves in chunks of at
 * most 262144 bytes, and each chunk's SHA-256 hash from the manifest is checked before the chunk
 * is kept or sent.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.io.IOException;
import java.util.List;
import java.util.function.LongSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentCopyTask implements JsonParser {
    public final int mode;
    public final DocumentRecoveryClient client;
    public final String documentId;
    public final String requestId;

    public DocumentCopyTask(
            DocumentRecoveryClient client,
            String documentId,
            String requestId,
            int mode
    ) {
        this.mode = mode;
        this.client = client;
        this.documentId = documentId;
        this.requestId = requestId;
    }

    /**
     * Runs the document copy step selected by the mode.
     */
    @Override
    public final Object parse(JSONObject stored) throws CodedException, IOException, JSONException {
        // Mode 0 receives, 1 uploads, 2 refreshes and 3 creates a request; every other value,
        // negative ones included, cancels.
        switch (mode) {
            case 0:
                return receiveCopy(stored);
            case 1:
                return uploadCopy(stored);
            case 2:
                return refreshStatus(stored);
            case 3:
                return newCopyRequest(stored);
            default:
                return cancelCopy(stored);
        }
    }

    /**
     * The download can resume: the chunk count saved in stored is trusted only while the stored
     * manifest still matches the server's, and progress is persisted right after each chunk is
     * saved.
     */
    private JSONObject receiveCopy(JSONObject stored) throws CodedException, IOException, JSONException {
        final List<String> chunkHashes;
        BackendClient store;
        int chunkOffset;
        String documentId, requestId;
        ChunkInfo manifest;
        DocumentRecoveryClient recovery;
        recovery = client;
        requestId = this.requestId;
        documentId = this.documentId;
        CopyRequestStatus status = RecoveryUtils.parseCopyResponse(
                requestId,
                recovery.postDocumentAction(
                        "requestStatus",
                        recovery.buildReceiptBody(documentId, new JSONObject().put("requestId", requestId))
                )
        );
        manifest = status.manifest;
        chunkHashes = (List<String>) manifest.chunkSha256;
        // Status is persisted before the ready check, so a request that is not yet ready is still
        // recorded, and the caller gets back only its state.
        stored.put("request", status.toJson());
        recovery.saveMetadata(documentId, stored);
        if (!"ready".equals(status.state)) {
            recovery.logRecovery(0, 0, documentId, status.state);
            return new JSONObject().put("state", status.state);
        }
        recovery.confirmPendingReceipt(documentId, stored);
        JSONObject jsonObject = stored.optJSONObject("manifest");
        // A missing or different manifest means the earlier chunks belong to another copy, so the
        // manifest is replaced and the chunk count is reset to 0.
        if (jsonObject == null || !manifest.matches(RecoveryUtils.parseManifest(jsonObject)))
            stored.put("manifest", manifest.toJson()).put("chunks", 0);
        recovery.markLocal(documentId, "downloading", stored);
        recovery.confirmPendingReceipt(documentId, stored);
        chunkOffset = stored.optInt("chunks", 0);
        store = recovery.store;
        // Keep only the leading chunks that can still be read locally and match their hashes.
        for (int i = 0; i < chunkOffset; i++) {
            byte[] existingChunk;
            try {
                existingChunk = store.readLocalChunk(i, documentId);
            } catch (Exception ignored) {
                // An unreadable chunk ends the verified prefix: with 5 chunks recorded and chunk 3
                // unreadable, the download restarts at index 3.
                chunkOffset = i;
                break;
            }
            recovery.ensureSessionActive();
            if (!RecoveryUtils.sha256Hex(existingChunk).equals(chunkHashes.get(i))) {
                chunkOffset = i;
                break;
            }
        }
        stored.put("chunks", chunkOffset);
        final long total = manifest.size;
        // The loop bound comes from the server status, while the hashes come from the manifest
        // list, indexed by the same chunk number.
        for (int chunkIndex = chunkOffset; chunkIndex < status.chunkCount; chunkIndex++) {
            // The last chunk may be shorter: for a total of 600000, chunk 2 expects min(262144,
            // 600000 - 524288) = 75712 bytes.
            int chunkSize = (int) Math.min(262144L, total - (long) chunkIndex * 262144L);
            byte[] chunk = (byte[]) recovery.request(
                    util.StringFormatter.startBuilder("/team-api/v1/document-copy/", documentId, "/", requestId, "/").append(chunkIndex).toString(),
                    "GET",
                    null,
                    true,
                    chunkSize
            );
            if (!RecoveryUtils.sha256Hex(chunk).equals(chunkHashes.get(chunkIndex))) {
                throw DocumentRecoveryClient.exception("integrity", "Received chunk differs from the original.");
            }
            store.saveChunk(chunkIndex, documentId, chunk);
            recovery.ensureSessionActive();
            // The count becomes index + 1 only after the chunk is saved, so an interruption before
            // this point downloads this chunk again.
            stored.put("chunks", chunkIndex + 1);
            recovery.saveMetadata(documentId, stored);
            recovery.logRecovery(
                    Math.min((long) (chunkIndex + 1) * 262144L, total),
                    total,
                    documentId,
                    "receiving"
            );
        }
        // The assembled copy goes through verifyLocalCopy before it is reported as saved_locally.
        recovery.verifyLocalCopy(documentId, stored, false);
        recovery.logRecovery(total, total, documentId, "saved_locally");
        return new JSONObject().put("state", "saved_locally").put("manifest", stored.get("manifest"));
    }

    /**
     * The verified local copy's manifest is the reference that the offer reply and every per-chunk
     * reply must match, and sending starts at the server's nextChunk, so a partly sent copy
     * continues where the server stopped.
     */
    private CopyRequestStatus uploadCopy(JSONObject stored) throws CodedException, IOException, JSONException {
        DocumentRecoveryClient recovery;
        String documentId, requestId;
        ChunkInfo expectedManifest;
        CopyRequestStatus status;
        List<String> chunkHashes;
        LongSupplier clock;
        long size;
        int chunkOffset;
        recovery = client;
        clock = recovery.clock;
        documentId = this.documentId;
        expectedManifest = recovery.verifyLocalCopy(documentId, stored, true);
        requestId = this.requestId;
        status = RecoveryUtils.parseCopyResponse(
                requestId,
                recovery.postDocumentAction(
                        "offer",
                        recovery.buildReceiptBody(documentId, new JSONObject().put("requestId", requestId))
                )
        );
        if (!expectedManifest.matches(status.manifest)) {
            throw DocumentRecoveryClient.exception("integrity", "The requested original differs from the local document.");
        }
        chunkHashes = (List<String>) expectedManifest.chunkSha256;
        chunkOffset = status.nextChunk;
        while (chunkOffset < status.chunkCount) {
            // expiresAt is multiplied by 1000 before it is compared with the clock, and the check
            // runs before every chunk, so an expiry partway through stops the upload.
            if (status.expiresAt * 1000.0 <= clock.getAsLong()) {
                throw DocumentRecoveryClient.exception("expired_request", "The temporary copy request expired.");
            }
            // size first holds the time since the stored checkedAt (0 when absent, making it the
            // full clock value) and is reused below as the next chunk index.
            size = clock.getAsLong() - stored.optLong("checkedAt", 0);
            if (size > 240_000) {
                recovery.verifyLocalCopy(documentId, stored, true);
            }
            byte[] chunk = recovery.readChunk(chunkOffset, documentId);
            recovery.ensureSessionActive();
            // A mismatch means the local file changed after verification, so this chunk is never
            // sent.
            if (!RecoveryUtils.sha256Hex(chunk).equals(chunkHashes.get(chunkOffset))) {
                throw DocumentRecoveryClient.exception("local_corrupt", "Local document changed before transfer.");
            }
            size = chunkOffset + 1;
            status = RecoveryUtils.parseCopyResponse(
                    requestId,
                    (JSONObject) recovery.request(
                            util.StringFormatter.startBuilder("/team-api/v1/document-copy/", documentId, "/", requestId, "/").append(chunkOffset).toString(),
                            "PUT",
                            chunk,
                            true,
                            0
                    )
            );
            // The server must acknowledge exactly one more chunk and still report the same
            // manifest; any other reply aborts instead of skipping or repeating chunks.
            if (status.nextChunk != size || !expectedManifest.matches(status.manifest)) {
                throw DocumentRecoveryClient.exception("invalid_response", "Copy upload was not confirmed.");
            }
            chunkOffset = (int) size;
            recovery.logRecovery(
                    Math.min(size * 262144L, expectedManifest.size),
                    expectedManifest.size,
                    documentId,
                    "uploading"
            );
        }
        // This is also reached when the server's nextChunk already equals chunkCount; then no
        // chunk is sent and only this state check applies.
        if (!"ready".equals(status.state)) {
            throw DocumentRecoveryClient.exception("invalid_response", "Temporary copy is not ready.");
        }
        recovery.logRecovery(
                expectedManifest.size,
                expectedManifest.size,
                documentId,
                "copy_ready"
        );
        return status;
    }

    /**
     * Polls the request once, persists its status and logs it with zero progress; no chunk data
     * moves.
     */
    private CopyRequestStatus refreshStatus(JSONObject stored) throws CodedException, IOException, JSONException {
        DocumentRecoveryClient recovery;
        CopyRequestStatus status;
        String documentId, requestId;
        recovery = client;
        requestId = this.requestId;
        documentId = this.documentId;
        status = RecoveryUtils.parseCopyResponse(
                requestId,
                recovery.postDocumentAction(
                        "requestStatus",
                        recovery.buildReceiptBody(documentId, new JSONObject().put("requestId", requestId))
                )
        );
        stored.put("request", status.toJson());
        recovery.saveMetadata(documentId, stored);
        recovery.logRecovery(0, 0, documentId, status.state);
        return status;
    }

    private CopyRequestStatus newCopyRequest(JSONObject stored) throws CodedException, IOException, JSONException {
        DocumentRecoveryClient recovery;
        CopyRequestStatus status;
        String documentId, requestId;
        recovery = client;
        // In this mode the document id field carries the request id and the request id field the document id.
        documentId = this.documentId;
        // The pending_sync placeholder is saved before the network call, so if the call fails, the
        // placeholder stays stored; a successful reply replaces it below.
        stored.put("request", new JSONObject().put("requestId", documentId).put("state", "pending_sync"));
        recovery.saveMetadata(requestId = this.requestId, stored);
        status = RecoveryUtils.parseCopyResponse(
                documentId,
                recovery.postDocumentAction(
                        "request",
                        recovery.buildReceiptBody(requestId, new JSONObject().put("requestId", documentId))
                )
        );
        stored.put("request", status.toJson());
        recovery.saveMetadata(requestId, stored);
        recovery.logRecovery(0, 0, requestId, status.state);
        return status;
    }

    private CopyRequestStatus cancelCopy(JSONObject stored) throws CodedException, IOException, JSONException {
        CopyRequestStatus status;
        String documentId;
        documentId = this.documentId;
        status = RecoveryUtils.parseCopyResponse(
                requestId,
                client.postDocumentAction(
                        "cancel",
                        client.buildReceiptBody(documentId, new JSONObject().put("requestId", requestId))
                )
        );
        // Any reply state other than cancelled throws before stored or the metadata is changed.
        if (!"cancelled".equals(status.state)) {
            throw DocumentRecoveryClient.exception("invalid_response", "Cancellation was not confirmed.");
        }
        stored.put("request", status.toJson());
        client.saveMetadata(documentId, stored);
        client.logRecovery(0, 0, documentId, "cancelled");
        return status;
    }
}

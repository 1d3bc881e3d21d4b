/*
 * Proves to the team documents endpoint that this device holds an intact local copy of a chunked
 * document, and keeps the per-attachment metadata that records the proof. Every network call goes
 * through request, which adds the bearer session and, for binary calls, the device credentials. It
 * also retries throttled replies, maps HTTP errors to CodedException codes and caps response
 * sizes. verifyLocalCopy drives the main sequence: it sends any pending receipt, fetches a
 * challenge, hashes every chunk against the manifest, answers with the requested chunk and a new
 * generation, and stores the verified state. ensureSessionActive runs between steps, so closing
 * the client or a session change aborts work with session_changed. deviceCredentials must be set
 * before any binary request or receipt body is built.
 */
package com.dw.communication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.BackendClient;

public final class DocumentRecoveryClient {
    /**
     * 256 KiB; every chunk except the last has exactly this length.
     */
    private static final int CHUNK_SIZE = 262144;
    public final ConnectionPool httpClient = new ConnectionPool(6);
    public final BackendClient store;
    /**
     * Read as epoch milliseconds: it is compared with expiresAt seconds times 1000 and written as
     * checkedAt.
     */
    public final LongSupplier clock;
    public final ConnectionPool backoff;
    public final ConditionSupplier2 host;
    public final RecoveryTask recoveryLog;
    public final String sessionToken;
    /**
     * Once true, every ensureSessionActive call throws, so in-flight work stops at its next
     * checkpoint.
     */
    public volatile boolean closed;
    /**
     * Holds deviceId and deviceSecret, which are sent as headers on binary requests and in every
     * body from buildReceiptBody.
     */
    public JSONObject deviceCredentials;
    public volatile boolean recoveryReady;

    public DocumentRecoveryClient(String url, String sessionToken, String accountId, ConditionSupplier2 host, BackendClient store, RecoveryTask log) throws CodedException {
        RecoveryUtils.requireValidId(accountId);
        String base = url == null ? "" : url.replaceAll("/+$", "");
        String managed = ((android.content.Context) host.target).getSharedPreferences("dw_config", android.content.Context.MODE_PRIVATE)
                .getString("document_recovery_url", "https://your-project-ref.supabase.co").replaceAll("/+$", "");
        // The token must be at most 8180 characters in three dot-separated base64url segments:
        // "abc.def.ghi" passes, while "abc.def" or a token containing "+" fails.
        if (!base.equals(managed) || sessionToken == null || sessionToken.length() > 8180 || !sessionToken.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")) {
            throw exception("session", "A current managed Eagle session is required.");
        }
        // Binds the client to the account the store belongs to.
        if (!accountId.equals((String) store.context)) {
            throw exception("local_unavailable", "An account-bound document store is required.");
        }
        this.sessionToken = sessionToken;
        this.store = store;
        this.host = host;
        this.clock = new ClockSource(0);
        this.backoff = new ConnectionPool(5);
        this.recoveryLog = log;
    }

    public static CodedException exception(String code, String message) {
        return new CodedException(code, message, 0);
    }

    /**
     * Checkpoint used throughout: it fails with session_changed once closed is set or the host
     * activity reports the session invalid.
     */
    public final void ensureSessionActive() throws CodedException {
        if (this.closed || !((DocumentRecoveryActivity) this.host.target).isSessionValid()) {
            throw exception("session_changed", "The account or session changed.");
        }
    }

    public final JSONObject postDocumentAction(String action, JSONObject payload) throws CodedException, JSONException, IOException {
        JSONObject requestBody = new JSONObject().put("action_value", action).put("payload", payload);
        byte[] rawBytes = requestBody.toString().getBytes(StandardCharsets.UTF_8);
        // The limit applies to the UTF-8 bytes of the whole wrapper {action_value, payload}:
        // 1048576 bytes, or 1 MiB.
        if (rawBytes.length > 1048576) {
            throw exception("oversize", "Document request is too large.");
        }
        return (JSONObject) request("/team-api/v1/documents", "POST", rawBytes, false, 0);
    }

    /**
     * Returns the raw bytes for a binary GET and a parsed JSONObject for everything else. Checked
     * exceptions escape through sneakyThrow even though none are declared.
     */
    public final Object request(String path, String httpMethod, byte[] body, boolean binary, int expectedBytes) {
        try {
            String errorCode = "unavailable";
            String errorMessage = "Document recovery is unavailable.";
            ensureSessionActive();
            int attempt = 0;
            while (true) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + this.sessionToken);
                if (binary) {
                    headers.put("X-Eagle-Device-Id", this.deviceCredentials.getString("deviceId"));
                    headers.put("X-Eagle-Device-Secret", this.deviceCredentials.getString("deviceSecret"));
                    if ("PUT".equals(httpMethod)) {
                        headers.put("Content-Type", "application/octet-stream");
                    }
                } else {
                    headers.put("Content-Type", "application/json");
                }
                boolean isBinaryGet = binary && "GET".equals(httpMethod);
                PackCompleteTask response = null;
                try {
                    // A binary GET may read exactly the expected chunk size; every other call is
                    // capped at 64 KiB.
                    int cap = isBinaryGet ? expectedBytes : 65536;
                    response = this.httpClient.execute(ChatUtils.teamApiOrigin + path, httpMethod, headers, body, cap);
                } catch (IOException ex) {
                    // Checking the session first lets a session change win over the generic
                    // unavailable error.
                    ensureSessionActive();
                    throw exception("unavailable", "Document recovery is unavailable.");
                }
                byte[] responseBody = (byte[]) response.target;
                ensureSessionActive();
                int statusCode = response.versionCode;
                // There are at most two retries: attempt 0 waits 500 ms and attempt 1 waits 1000
                // ms. A third 429 or 503 falls through to the error branch and fails as
                // unavailable.
                if ((statusCode == 429 || statusCode == 503) && attempt < 2) {
                    // Exponential backoff before retrying a throttled or unavailable response
                    Thread.sleep(500L << attempt);
                    ensureSessionActive();
                    attempt++;
                    continue;
                }
                // Only 403 and 409 get their own code; any other non-2xx status fails as
                // unavailable.
                if (statusCode < 200 || statusCode > 299) {
                    if (statusCode == 403) {
                        errorCode = "access_denied";
                        errorMessage = "Document access is unavailable.";
                    } else if (statusCode == 409) {
                        errorCode = "conflict";
                        errorMessage = "The copy or permission changed. Check the request again.";
                    }
                    throw new CodedException(errorCode, errorMessage, 0);
                }
                if (isBinaryGet) {
                    String contentType = response.packName;
                    // Parameters after ";" are ignored, so "application/octet-stream;
                    // charset=binary" is accepted.
                    String baseType = contentType == null ? "" : contentType.split(";")[0].trim();
                    // Both the length reported in the response and the bytes actually read must
                    // equal expectedBytes.
                    if (response.version != expectedBytes || !"application/octet-stream".equals(baseType)) {
                        throw exception("integrity", "Copy headers could not be verified.");
                    }
                    if (responseBody == null || responseBody.length != expectedBytes) {
                        throw exception("integrity", "Document chunk is incomplete.");
                    }
                    return responseBody;
                }
                if (responseBody == null || responseBody.length > 65536) {
                    throw exception("oversize", "The response exceeds its permitted size.");
                }
                try {
                    return new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                } catch (JSONException ex) {
                    throw exception("invalid_response", "Document recovery returned an invalid response.");
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads metadata under the attachment's lock and hands it to parser; recovery mode also
     * requires recoveryReady and device credentials. Failures are reported to recoveryLog only
     * while the session is still live, so nothing is posted after it ends.
     */
    public final Object withLocalDocument(String attachmentId, boolean recoveryMode, JsonParser parser) throws CodedException, JSONException {
        RecoveryUtils.requireValidId(attachmentId);
        ensureSessionActive();
        if (recoveryMode) {
            ensureSessionActive();
            if (!this.recoveryReady || this.deviceCredentials == null) {
                throw exception("unavailable", "Document recovery is not available.");
            }
        }
        synchronized (this.store.getKeyLock(attachmentId)) {
            ensureSessionActive();
            try {
                try {
                    return parser.parse(this.store.readMetadata(attachmentId));
                } catch (CodedException ex) {
                    if (((DocumentRecoveryActivity) this.host.target).isSessionValid() && !this.closed) {
                        this.recoveryLog.postProgress(0L, 0L, attachmentId, ex.code);
                    }
                    throw ex;
                }
            } catch (IOException ex) {
                if (((DocumentRecoveryActivity) this.host.target).isSessionValid() && !this.closed) {
                    this.recoveryLog.postProgress(0L, 0L, attachmentId, "local_unavailable");
                }
                throw exception("local_unavailable", "Local document storage is unavailable.");
            }
        }
    }

    /**
     * Unlike withLocalDocument, this runs no session check and lets IOException through.
     */
    public final JSONObject readLocalMetadata(String attachmentId) throws CodedException, IOException {
        RecoveryUtils.requireValidId(attachmentId);
        JSONObject metadata;
        synchronized (this.store.getKeyLock(attachmentId)) {
            metadata = this.store.readMetadata(attachmentId);
        }
        return metadata;
    }

    public final void updateFileMetadata(String attachmentId, String name, Boolean additionalFlag) throws CodedException, IOException, JSONException {
        // Control characters, "/" and "\" become "_", then the name is cut to 160 characters; for
        // example, "a/b" followed by a newline is stored as "a_b_".
        String safeName = name == null ? "" : name.replaceAll("[\\p{Cntrl}/\\\\]", "_");
        if (safeName.length() > 160) {
            safeName = safeName.substring(0, 160);
        }
        RecoveryUtils.requireValidId(attachmentId);
        // Read, change and save happen under one lock, so concurrent updates that use the same
        // lock do not drop each other's fields. An empty name or a null flag leaves that field
        // unchanged.
        synchronized (this.store.getKeyLock(attachmentId)) {
            JSONObject metadata = this.store.readMetadata(attachmentId);
            if (!safeName.isEmpty()) {
                metadata.put("fileName", safeName);
            }
            if (additionalFlag != null) {
                metadata.put("sharingConsent", additionalFlag.booleanValue());
            }
            this.store.saveMetadata(attachmentId, metadata);
        }
    }

    /**
     * Takes no attachment lock; metadata is the caller's object and is changed and saved in place.
     */
    public final ChunkInfo verifyLocalCopy(String attachmentId, JSONObject metadata, boolean isRecovery) throws CodedException, IOException, JSONException {
        // An unconfirmed pendingReceipt is sent and cleared before a new challenge is requested.
        confirmPendingReceipt(attachmentId, metadata);
        JSONObject challenge = postDocumentAction("challenge", buildReceiptBody(attachmentId, null));
        ensureSessionActive();
        ChunkInfo manifest = RecoveryUtils.parseManifest(metadata.optJSONObject("manifest"));

        String expectedSha256 = (String) manifest.sha256;
        long expectedSize = manifest.size;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        // A missing chunks count reads as -1 and never matches, so the copy is treated as
        // incomplete.
        if (metadata.optInt("chunks", -1) != ((List) manifest.chunkSha256).size()) {
            throw exception("local_missing", "The local document is incomplete.");
        }
        for (int i = 0; i < ((List) manifest.chunkSha256).size(); i++) {
            ensureSessionActive();
            byte[] chunk = readChunk(i, attachmentId);
            ensureSessionActive();
            // Expected length is min(262144, size - i*262144); for a size of 600000 that gives
            // 262144, 262144 and 75712. The long multiply keeps i*262144 from overflowing int once
            // i reaches 8192.
            if (chunk.length != (int) Math.min(CHUNK_SIZE, expectedSize - i * (long) CHUNK_SIZE)
                    || !RecoveryUtils.sha256Hex(chunk).equals(((List) manifest.chunkSha256).get(i))) {
                throw exception("local_corrupt", "Local document verification failed.");
            }
            // Chunks feed the whole-file digest in order, so the final hash checks their order as
            // well as their content.
            digest.update(chunk);
        }
        if (!RecoveryUtils.toHex(digest.digest()).equals(expectedSha256)) {
            throw exception("local_corrupt", "Local document verification failed.");
        }

        long challengeIndex = RecoveryUtils.toLong(challenge.opt("index"));
        Object expiresAt = challenge.opt("expiresAt");
        // The challenge must describe this same document, name a chunk index in range, carry a
        // nonce that passes isSha256Hex and not be expired yet. expiresAt is in seconds, so a
        // value of 1000 must exceed a clock reading of 1000000 ms.
        if (RecoveryUtils.toLong(challenge.opt("size")) != expectedSize
                || !expectedSha256.equals(challenge.optString("sha256"))
                || challengeIndex < 0L
                || challengeIndex >= ((List) manifest.chunkSha256).size()
                || !RecoveryUtils.isSha256Hex(challenge.optString("nonce"))
                || !(expiresAt instanceof Number)
                || ((Number) expiresAt).doubleValue() * 1000.0 <= this.clock.getAsLong()) {
            throw exception("integrity", "The local copy does not match the original document.");
        }

        // The challenged chunk is read again after the full pass, which catches a change made
        // while the other chunks were being hashed.
        byte[] proofChunk = readChunk((int) challengeIndex, attachmentId);
        ensureSessionActive();
        if (!RecoveryUtils.sha256Hex(proofChunk).equals(((List) manifest.chunkSha256).get((int) challengeIndex))) {
            throw exception("local_corrupt", "Local document changed during verification.");
        }

        // The bumped generation is saved before the receipt is sent, so a later attempt starts
        // from it instead of reusing it.
        long newGeneration = nextGeneration(metadata);
        saveMetadata(attachmentId, metadata);
        // The proof is the challenged chunk in standard Base64, sent with the nonce; isRecovery is
        // reported as sharing.
        JSONObject extra = new JSONObject()
                .put("state", "verified")
                .put("generation", newGeneration)
                .put("nonce", challenge.getString("nonce"))
                .put("proof", Base64.getEncoder().encodeToString(proofChunk))
                .put("size", expectedSize)
                .put("sha256", expectedSha256)
                .put("durable", true)
                .put("sharing", isRecovery);
        JSONObject receiptResult = postDocumentAction("receipt", buildReceiptBody(attachmentId, extra));
        // The server must echo state verified and the exact generation just sent.
        if (!"verified".equals(receiptResult.optString("state"))
                || RecoveryUtils.toLong(receiptResult.opt("generation")) != newGeneration) {
            throw exception("invalid_response", "Local possession was not confirmed.");
        }
        // Only after confirmation is the copy marked verified, stamped with the clock and saved a
        // second time.
        metadata.put("local", "verified").put("checkedAt", this.clock.getAsLong());
        saveMetadata(attachmentId, metadata);
        return manifest;
    }

    /**
     * Accepts a current generation from 0 to 9007199254740989, stores the next value in metadata
     * and returns it, so 4 becomes 5. Any value outside that range fails with local_metadata.
     */
    public static long nextGeneration(JSONObject metadata) throws CodedException, JSONException {
        long currentGen = RecoveryUtils.toLong(metadata.opt("generation"));
        if (currentGen < 0L || currentGen >= 9007199254740990L) {
            throw exception("local_metadata", "Local generation is exhausted.");
        }
        long nextGen = currentGen + 1L;
        metadata.put("generation", nextGen);
        return nextGen;
    }

    /**
     * Only a missing file is mapped to local_missing; other IOExceptions propagate unchanged.
     */
    public final byte[] readChunk(int chunkIndex, String attachmentId) throws CodedException, IOException {
        try {
            return this.store.readLocalChunk(chunkIndex, attachmentId);
        } catch (FileNotFoundException ex) {
            throw exception("local_missing", "The local document was removed.");
        }
    }

    /**
     * Returns at once when there is no pendingReceipt. Otherwise the stored receipt is resent and
     * cleared once the server echoes its generation.
     */
    public final void confirmPendingReceipt(String attachmentId, JSONObject metadata) throws CodedException, IOException, JSONException {
        JSONObject pendingReceipt = metadata.optJSONObject("pendingReceipt");
        if (pendingReceipt == null) {
            return;
        }
        JSONObject result = postDocumentAction("receipt", buildReceiptBody(attachmentId, pendingReceipt));
        ensureSessionActive();
        if (RecoveryUtils.toLong(result.opt("generation")) != RecoveryUtils.toLong(pendingReceipt.opt("generation"))) {
            throw exception("invalid_response", "Possession receipt was not confirmed.");
        }
        // Setting JSON null keeps the key but makes optJSONObject return null, so the next call
        // returns early.
        metadata.put("pendingReceipt", JSONObject.NULL);
        saveMetadata(attachmentId, metadata);
    }

    /**
     * The session is checked before and after the write, so a change during the write still
     * surfaces as session_changed even though the data was saved.
     */
    public final void saveMetadata(String attachmentId, JSONObject metadata) throws CodedException, IOException {
        ensureSessionActive();
        this.store.saveMetadata(attachmentId, metadata);
        ensureSessionActive();
    }

    /**
     * Sets the local state and queues a pendingReceipt carrying that state and a freshly bumped
     * generation, which confirmPendingReceipt later sends. If nextGeneration throws, the in-memory
     * metadata already holds the new local value but nothing is saved.
     */
    public final void markLocal(String attachmentId, String localState, JSONObject metadata) throws CodedException, IOException, JSONException {
        metadata.put("local", localState);
        metadata.put("pendingReceipt", new JSONObject()
                .put("state", localState)
                .put("generation", nextGeneration(metadata)));
        saveMetadata(attachmentId, metadata);
    }

    /**
     * Starts from the attachment id and the device credentials, then copies every key of extraData
     * on top, so an extra key with the same name overrides them.
     */
    public final JSONObject buildReceiptBody(String attachmentId, JSONObject extraData) throws JSONException {
        JSONObject body = new JSONObject()
                .put("attachmentId", attachmentId)
                .put("deviceId", this.deviceCredentials.getString("deviceId"))
                .put("deviceSecret", this.deviceCredentials.getString("deviceSecret"));
        if (extraData != null) {
            Iterator<String> keys = extraData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                body.put(key, extraData.get(key));
            }
        }
        return body;
    }

    /**
     * Progress is posted only while the session is active; otherwise the call throws
     * session_changed.
     */
    public final void logRecovery(long bytesDone, long totalBytes, String attachmentId, String errorCode) throws CodedException {
        ensureSessionActive();
        this.recoveryLog.postProgress(bytesDone, totalBytes, attachmentId, errorCode);
    }

    /**
     * The unchecked cast is erased, so any Throwable, checked or not, is rethrown as it is. The
     * method never returns; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Immutable snapshot of a copy request, holding its id, state, expiry, next chunk index, chunk
 * count and a chunk manifest. toJson turns all of these into a single JSON object.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public final class CopyRequestStatus {

    public final String requestId;

    public final String state;

    public final double expiresAt;

    public final int nextChunk;

    public final int chunkCount;

    public final ChunkInfo manifest;

    public CopyRequestStatus(String requestId, String state, double expiresAt, int nextChunk, int chunkCount, ChunkInfo manifest) {
        this.requestId = requestId;
        this.state = state;
        this.expiresAt = expiresAt;
        this.nextChunk = nextChunk;
        this.chunkCount = chunkCount;
        this.manifest = manifest;
    }

    /**
     * manifest must not be null, because its toJson is called here. JSONObject.put also throws
     * JSONException if expiresAt is NaN or infinite.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        return json.put("requestId", requestId).put("state", state).put("expiresAt", expiresAt).put("nextChunk", nextChunk).put("chunkCount", chunkCount).put("manifest", manifest.toJson());
    }
}

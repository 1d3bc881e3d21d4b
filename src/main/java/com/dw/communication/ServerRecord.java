package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRecord {
    public final String id;

    public final String workspaceId, name, kind, url, token, createdAt, updatedAt;
    public final boolean active, locked;
    public final JSONObject raw;

    /**
     * Throws JSONException if raw has no "id".
     */
    public ServerRecord(String workspaceId, String name, String kind, JSONObject raw, String url,
                 String token, String createdAt, String updatedAt, boolean active, boolean locked)
            throws JSONException {
        this.workspaceId = WorkValidation.normalizeUuid(workspaceId); this.name = name; this.kind = kind;
        this.id = WorkValidation.normalizeUuid(raw.getString("id"));
        this.url = url; this.token = token; this.createdAt = createdAt; this.updatedAt = updatedAt;
        // The stored JSON always carries the kind argument under "kind", overriding any kind
        // already in raw.
        this.active = active; this.locked = locked; this.raw = WorkValidation.copyJson(raw).put("kind", kind);
    }
}

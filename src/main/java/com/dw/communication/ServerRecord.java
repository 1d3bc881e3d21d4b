package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRecord {
    public final String id;

    public final String groupId, groupName, kind, title, status, dueAt, taskProgress;
    public final boolean assignedToMe, delegatedByMe;
    public final JSONObject data;

    /**
     * Throws JSONException if data has no "id".
     */
    public ServerRecord(String groupId, String groupName, String kind, JSONObject data, String title,
                 String status, String dueAt, String taskProgress, boolean assignedToMe, boolean delegatedByMe)
            throws JSONException {
        this.groupId = WorkValidation.normalizeUuid(groupId); this.groupName = groupName; this.kind = kind;
        this.id = WorkValidation.normalizeUuid(data.getString("id"));
        this.title = title; this.status = status; this.dueAt = dueAt; this.taskProgress = taskProgress;
        // The stored JSON always carries the kind argument under "kind", overriding any kind
        // already in data.
        this.assignedToMe = assignedToMe; this.delegatedByMe = delegatedByMe; this.data = WorkValidation.copyJson(data).put("kind", kind);
    }
}

/*
 * Holds editable project fields, filled from an optional JSON object, and turns them into a
 * validated saveProject request. An empty id means a new project: it must have version 0 and sends
 * a JSON null projectId with version 0. An existing id needs a version from 1 to 100000 and a
 * caller who is the manager.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProjectDraft {
    public final RequestIdTracker client = new RequestIdTracker(2);
    public String id;
    public String name;
    public String objective;
    public String status;
    public int version;

    public ProjectDraft(JSONObject source) {
        id = "";
        name = "";
        objective = "";
        status = "active";
        if (source != null) {
            id = source.optString("id");
            name = source.optString("name");
            objective = source.optString("objective");
            status = source.optString("status");
            version = source.optInt("version");
        }
    }

    public final JSONObject saveProjectRequest(String deviceId, boolean isManager)
            throws NoSuchAlgorithmException, JSONException {
        WorkValidation.require("Only the project creator or group manager can edit this project.", id.isEmpty() || isManager);
        WorkValidation.require("Invalid project version.", id.isEmpty() ? version == 0 : version >= 1 && version <= 100000);
        WorkValidation.require("Choose a project status.", Arrays.asList("active", "closed").contains(status));
        // The id is normalized as a UUID. name is checked with a 120-character limit and objective
        // with a 4000-character limit, and the status already passed the active-or-closed check.
        final JSONObject request = WorkValidation.createConversationRequest(deviceId)
                .put("projectId", id.isEmpty() ? JSONObject.NULL : WorkValidation.normalizeUuid(id))
                .put("version", id.isEmpty() ? 0 : version)
                .put("name", WorkValidation.requireTrimmedText(name, 120, true, "Project name"))
                .put("objective", WorkValidation.requireTrimmedText(objective, 4000, false, "Objective"))
                .put("status", status);
        // The built request goes through client.withRequestId under the saveProject action, and
        // whatever that returns is the result.
        return client.withRequestId("saveProject", request);
    }
}

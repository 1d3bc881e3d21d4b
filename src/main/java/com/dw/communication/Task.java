/*
 * Loads a task from JSON and builds a "saveTask" request for it, after checking it against a
 * project snapshot held in a NestedScrollHelper. buildSaveRequest runs its checks in a fixed
 * order: manager permission, the task cap for new tasks, version match, active assignee, due-date
 * year, then dependency count, distinctness and cycles. Each check goes through
 * WorkValidation.require with its user message. The finished request is tagged with an id from the
 * task's own RequestIdTracker.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Task {
    static final int LEGACY_VERSION = 0;
    static final int MAX_LINKS = 20;

    public String id = "";
    public String title = "";
    public String assigneeId = "";
    public String dueAt = "";
    public int version;
    public boolean milestone;
    public final ArrayList<String> dependencyIds = new ArrayList<>();
    public final RequestIdTracker api = new RequestIdTracker(2);

    /**
     * A null object leaves the defaults: empty strings, version 0, no dependencies. A missing key
     * throws JSONException, and a null due_at becomes an empty string.
     */
    public Task(JSONObject value) throws JSONException {
        if (value == null) return;
        id = value.getString("id");
        title = value.getString("title");
        assigneeId = value.getString("assignee_id");
        dueAt = value.isNull("due_at") ? "" : value.getString("due_at");
        version = value.getInt("version");
        milestone = value.getBoolean("milestone");
        JSONArray values = value.getJSONArray("dependency_ids");
        for (int index = 0; index < values.length(); index++) {
            dependencyIds.add(values.getString(index));
        }
    }

    public final JSONObject buildSaveRequest(String conversationId, NestedScrollHelper input)
            throws NoSuchAlgorithmException, JSONException {
        WorkValidation.require("Only a project manager can assign tasks.", input.canManage);
        ArrayList<JSONObject> tasks = (ArrayList<JSONObject>) input.tasks;
        // The cap applies only to new tasks (empty id), so an existing task can still be edited
        // when the project already has 100 tasks.
        WorkValidation.require("This project already has 100 tasks.", !id.isEmpty() || tasks.size() < 100);
        JSONObject existing = id.isEmpty() ? null : WorkValidation.findById(tasks, id);
        // A new task must carry version 0. An existing task must match the version stored in the
        // snapshot: a local version of 3 against a stored 4 fails.
        WorkValidation.require("Task changed. Refresh and review the current version.",
                id.isEmpty() ? version == LEGACY_VERSION : existing != null && version == existing.getInt("version"));
        WorkValidation.require("Choose an active member.", WorkValidation.findById((ArrayList<JSONObject>) input.members,
                WorkValidation.normalizeUuid(assigneeId)) != null);
        // OffsetDateTime.parse needs an offset in the text and throws DateTimeParseException
        // otherwise. The year bounds are inclusive, so 2100 passes and 2101 fails.
        if (!dueAt.isEmpty()) {
            WorkValidation.parseWorkDate(dueAt);
            int year = OffsetDateTime.parse(dueAt).getYear();
            WorkValidation.require("Choose a date from 2000 to 2100.", year >= 2000 && year <= 2100);
        }
        WorkValidation.require("Choose at most " + MAX_LINKS + " dependencies.", dependencyIds.size() <= MAX_LINKS);
        HashSet<String> seen = new HashSet<>();
        for (String dependencyId : dependencyIds) {
            // The seen set holds normalized ids, so two ids that normalize to the same value count
            // as duplicates. Each dependency must also exist in the snapshot.
            WorkValidation.require("Choose distinct tasks from this project.", seen.add(WorkValidation.normalizeUuid(dependencyId))
                    && !dependencyId.equals(id) && WorkValidation.findById(tasks, dependencyId) != null);
            // The link is rejected when hasDependencyPath finds a path from the dependency back to
            // this task. Each call gets a fresh visited set.
            WorkValidation.require("Dependencies cannot form a cycle.",
                    !WorkValidation.hasDependencyPath(dependencyId, id, tasks, new HashSet<String>()));
        }
        // New tasks send a null taskId and version 0. Dependency ids are sent as stored, not
        // normalized.
        JSONObject request = WorkValidation.createConversationRequest(conversationId)
                .put("projectId", ((JSONObject) input.project).getString("id"))
                .put("taskId", id.isEmpty() ? JSONObject.NULL : WorkValidation.normalizeUuid(id))
                .put("version", id.isEmpty() ? LEGACY_VERSION : version)
                .put("title", WorkValidation.requireTrimmedText(title, 120, true, "Task title"))
                .put("assigneeId", WorkValidation.normalizeUuid(assigneeId))
                .put("dueAt", dueAt.isEmpty() ? JSONObject.NULL : dueAt)
                .put("dependencyIds", new JSONArray(dependencyIds))
                .put("milestone", milestone);
        return api.withRequestId("saveTask", request);
    }
}

/*
 * Builds the request for reassigning a work action. The constructor reads the assignee, reviewer
 * and due time from the action JSON, and keeps a member id only when the form state can resolve
 * that member. reassign then checks the action and the caller's permission. It merges those fields
 * with the form id, action id, version and note, and tags the payload with a request id under the
 * name reassignAction.
 */
package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionReassignment {
    public String assigneeId;
    public final RequestIdTracker api = new RequestIdTracker(1);
    public Instant dueAt;
    public String reviewerId;
    public String note = "";

    public ActionReassignment(JSONObject workAction, FormState2 context) {
        // An assignee id that the form state cannot resolve is stored as an empty string, so the
        // raw value is never passed on.
        assigneeId = context.findEntry(workAction.optString("assignee_id")) != null
                ? workAction.optString("assignee_id")
                : "";
        GroupMember participant = context.findEntry(workAction.optString("reviewer_id"));
        // The reviewer is kept only when the member exists and isAllowedFor accepts the form
        // summary; otherwise the reviewer is an empty string.
        reviewerId = participant != null && participant.isAllowedFor(context.summary) ? participant.id : "";
        dueAt = ActionUtils.parseInstant(workAction.optString("due_at"));
    }

    public final JSONObject reassign(String formId, JSONObject workAction, FormState2 context, Instant instant) throws NoSuchAlgorithmException, JSONException {
        ActionUtils.validateAction(formId, workAction);
        // Permission is checked before the payload is built, so a refused caller gets
        // IllegalArgumentException and no payload is created.
        if (!ActionUtils.canUpdate(workAction, context)) {
            throw new IllegalArgumentException("Only a manager can reassign an unverified action.");
        }
        JSONObject payload = ActionUtils.assignmentPayload(context, assigneeId, reviewerId, dueAt, instant);
        payload.put("formId", ActionUtils.auditFormId(formId))
                .put("actionId", ActionUtils.requireUuid(workAction.getString("id")))
                .put("version", ActionUtils.readIntInRange(workAction, "version", 1, 100000))
                .put("note", ActionUtils.cleanText(note, 4000, true, "Add a reason for reassignment, up to 4000 characters."));
        return api.withRequestId("reassignAction", payload);
    }
}

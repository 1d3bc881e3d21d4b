package com.dw.communication;

import java.security.NoSuchAlgorithmException;
import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new-action form of the audit actions dialog: what the value setters write and what a create
 * request is built from. The source question and linked response start as the dialog was opened
 * with them.
 */
public final class AuditActionDraft {
    public String title = "";
    public String finding = "";
    public String assigneeId = "";
    public String reviewerId = "";
    public String sourceQuestion = "";
    public String linkedResponse = "";
    public Instant dueAt;
    public final RequestIdTracker api = new RequestIdTracker(1);

    /**
     * Checks the draft against the loaded members and the form, in the limits the action list
     * accepts back. An unchanged draft keeps its request id, so a retried create is not a new one.
     */
    public final JSONObject buildCreateRequest(String formId, JSONObject form, FormState2 context, Instant now)
            throws NoSuchAlgorithmException, JSONException {
        JSONObject payload = ActionUtils.assignmentPayload(context, assigneeId, reviewerId, dueAt, now);
        String question = sourceQuestion == null ? "" : sourceQuestion;
        if (!question.isEmpty() && ActionUtils.findQuestion(question, form) == null) {
            throw new IllegalArgumentException("The source question is no longer in this form.");
        }
        payload.put("formId", ActionUtils.auditFormId(formId))
                .put("title", ActionUtils.cleanText(title, 240, true, "Add an action title, up to 240 characters."))
                .put("finding", ActionUtils.cleanText(finding, 4000, false, "Keep the finding to 4000 characters."))
                .put("questionId", question)
                .put("responseId", linkedResponse == null || linkedResponse.isEmpty()
                        ? JSONObject.NULL : ActionUtils.requireUuid(linkedResponse));
        return api.withRequestId("createAction", payload);
    }
}

/*
 * Holds one occurrence of a recurring form assignment, along with the viewer's id, the form id and
 * a manage flag. One constructor takes values directly and fills in defaults; the other checks a
 * server response field by field before keeping it. isOpenForAssignee then reads the status and
 * assignee from the stored occurrence.
 */
package com.dw.communication;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecurringAssignment {
    public final boolean canManage;
    public final JSONObject occurrence;
    public final String formId;
    public final String assigneeId;

    /**
     * The kind argument only decides null handling for the assignee; a null form id becomes "" and
     * a null occurrence becomes an empty object.
     */
    public RecurringAssignment(boolean canManage, String formId, JSONObject occurrence,
                        String assigneeId, int kind) {
        this.canManage = canManage;
        this.formId = formId == null ? "" : formId;
        this.occurrence = occurrence == null ? new JSONObject() : occurrence;
        // kind 3 keeps a missing assignee as null
        this.assigneeId = kind == 3 || assigneeId != null ? assigneeId : "";
    }

    public RecurringAssignment(String requestedId, String accountId, JSONObject response)
            throws JSONException {
        // The assignee id is the value returned by verifyViewerAccount, not a field read here.
        this.assigneeId = WorkValidation.verifyViewerAccount(accountId, response);
        this.canManage = WorkValidation.getRequiredBoolean("canManage", response);
        // The copy is what gets stored, so every later check and read uses it rather than the
        // response object.
        this.occurrence = WorkValidation.copyJson(response.getJSONObject("occurrence"));
        // Both ids pass through normalizeUuid before they are compared.
        WorkValidation.require("Wrong recurring assignment returned.",
                WorkValidation.normalizeUuid(requestedId).equals(
                        WorkValidation.normalizeUuid(occurrence.getString("id"))));
        this.formId = WorkValidation.toVpsFormId(response.getString("formId"));
        WorkValidation.require("Recurring form changed.", formId.equals(
                WorkValidation.toVpsFormId(occurrence.getString("form_id"))));
        // The results are discarded, so these two lines act only through whatever checks
        // normalizeUuid performs.
        WorkValidation.normalizeUuid(occurrence.getString("schedule_id"));
        WorkValidation.normalizeUuid(occurrence.getString("assignee_id"));
        WorkValidation.getIntInRange(occurrence, "version", 1, 100000);
        // The version must lie within 1 to 100000, and the status must be exactly "open" or
        // "done".
        WorkValidation.require("Invalid assignment status.", Arrays.asList("open", "done")
                .contains(occurrence.getString("status")));
        // due_at may equal opened_at but may not come before it.
        WorkValidation.require("Invalid assignment window.",
                !WorkValidation.parseWorkDate(occurrence.getString("due_at"))
                .isBefore(WorkValidation.parseWorkDate(occurrence.getString("opened_at"))));
    }

    /**
     * A "done" occurrence, or one for another assignee, returns false.
     */
    public boolean isOpenForAssignee() {
        return "open".equals(occurrence.optString("status"))
                && assigneeId.equals(occurrence.optString("assignee_id"));
    }
}

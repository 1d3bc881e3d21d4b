/*
 * Serves the work module's forms, assignments and reports through one class whose behaviour is
 * selected by kind. As a background callable, run fetches a form or posts a project, occurrence or
 * report request built from the presenter's tenant and the identifier. Kind 7 pairs an occurrence
 * with its assignment's form. As a callback, onResult checks that a returned form or report
 * matches the requested identifier, then passes the response to the presenter's session consumer
 * or stores an assignment, completion or report snapshot, sets a mode and rebuilds the view.
 */
package com.dw.communication;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Work-module responses and background callables. */
public final class WorkRequestHandler implements JsonOperation, JsonCallback2 {
    /**
     * Selects the branch in both methods; kinds not listed fall to each method's default.
     */
    public final int kind;
    public final DialogPresenter owner;
    public final String identifier;

    public WorkRequestHandler(DialogPresenter owner, String identifier, int kind) { this.kind = kind; this.owner = owner; this.identifier = identifier; }

    @Override
    public void onResult(JSONObject response) throws JSONException {
        switch (kind) {
            case 1:
                final JSONObject formDefinition = response.getJSONObject("form");
                // Both ids pass through toVpsFormId before comparing, and the response may name
                // its form by formId or, failing that, objectId.
                WorkValidation.require("Wrong work form.", WorkValidation.toVpsFormId(identifier).equals(WorkValidation.toVpsFormId(formDefinition.optString("formId", formDefinition.optString("objectId")))));
                final DialogPresenter activity = owner;
                // The response is passed on only while the presenter is active.
                if (activity.isActive()) {
                    activity.sessionConsumer.accept(response);
                }
                break;

            case 4:
                final DialogPresenter presenter = owner;
                final String note = presenter.getListNote();
                // The completion is cleared so the view rebuilt in mode 9 holds only the new
                // assignment.
                presenter.assignment = new RecurringAssignment(identifier, note, response);
                presenter.response = null;
                presenter.mode = 9;
                presenter.stale = false;
                presenter.rebuildView();
                break;

            case 6:
                // The report is copied first, and that copy is what gets validated and stored.
                final JSONObject report = WorkValidation.copyJson(response.getJSONObject("report"));
                WorkValidation.require("Wrong work report.", WorkValidation.normalizeUuid(identifier).equals(WorkValidation.normalizeUuid(report.getString("id"))));
                WorkValidation.validateReport(report);
                final JSONObject summary = report.getJSONObject("summary");
                final int assigned = WorkValidation.getIntInRange(summary, "assigned", 0, 1000000);
                final int completed = WorkValidation.getIntInRange(summary, "completed", 0, 1000000);
                final int missing = WorkValidation.getIntInRange(summary, "missing", 0, 1000000);
                // Totals must add up; for example, assigned 5 with completed 3 requires missing 2.
                WorkValidation.require("Invalid report totals.", completed + missing == assigned);
                final JSONArray missingRows = summary.getJSONArray("rows");
                final HashSet seen = new HashSet();
                // One row is required per assigned occurrence, so assigned 5 needs exactly 5 rows.
                WorkValidation.require("Incomplete report snapshot.", missingRows.length() == assigned);
                int confirmedCompleted = 0;
                for (int index = 0; index < missingRows.length(); index++) {
                    final JSONObject row = missingRows.getJSONObject(index);
                    // Occurrence ids are compared in normalized form, and a repeated id fails the
                    // report.
                    WorkValidation.require("Duplicate report occurrence.", seen.add(WorkValidation.normalizeUuid(row.getString("occurrence_id"))));
                    // getString throws when a key is missing, so these reads require the assignee
                    // id and name even though their values are not kept.
                    WorkValidation.normalizeUuid(row.getString("assignee_id"));
                    row.getString("assignee_name");
                    final String rowStatus = row.getString("status");
                    WorkValidation.require("Invalid report status.", Arrays.asList("open", "done").contains(rowStatus));
                    // Both evidence keys must exist in every row; open rows must hold JSON null in
                    // them.
                    WorkValidation.require("Incomplete report evidence.", row.has("response_id") && row.has("completed_at"));
                    if ("done".equals(rowStatus)) {
                        confirmedCompleted++;
                        WorkValidation.normalizeUuid(row.getString("response_id"));
                        // Done rows need a valid response id and completion date, and each one
                        // counts toward the completed total.
                        WorkValidation.parseWorkDate(row.getString("completed_at"));
                    } else {
                        WorkValidation.require("Invalid missing-response evidence.", row.isNull("response_id") && row.isNull("completed_at"));
                    }
                }
                // With completed 3, exactly 3 rows must be done.
                WorkValidation.require("Report counts do not match the source rows.", confirmedCompleted == completed);
                final DialogPresenter provider = owner;
                // Only a report that passed every check is stored and shown in mode 11.
                provider.snapshot = report;
                provider.mode = 11;
                provider.stale = false;
                provider.rebuildView();
                break;

            case 8:
                final JSONObject created = response.getJSONObject("occurrence");
                final DialogPresenter c = owner;
                final String listNote = c.getListNote();
                final String selectedAssignmentId = identifier;
                // The assignment is built from the created occurrence, and the completion pairs it
                // with the form that kind 7 fetched alongside it.
                final RecurringAssignment selectedAssignment = new RecurringAssignment(selectedAssignmentId, listNote, created);
                final JSONObject assignedForm = response.getJSONObject("form");
                final OccurrenceCompletion completion = new OccurrenceCompletion(selectedAssignment, assignedForm);
                c.assignment = selectedAssignment;
                c.response = completion;
                c.mode = 10;
                c.stale = false;
                c.rebuildView();
                break;

            default:
                final JSONObject formResponse = response.getJSONObject("form");
                WorkValidation.require("Wrong scheduled form.", WorkValidation.toVpsFormId(identifier).equals(WorkValidation.toVpsFormId(formResponse.optString("formId", formResponse.optString("objectId")))));
                owner.sessionConsumer.accept(response);
                break;
        }
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        switch (kind) {
            case 0:
                return owner.fetchForm(identifier);

            case 2:
                // The request body combines the presenter's tenant with the identifier under the
                // key named for that endpoint.
                return owner.postRequest("project", WorkValidation.withConversationField(owner.tenant, "projectId", identifier));

            case 3:
                return owner.postRequest("occurrence", WorkValidation.withConversationField(owner.tenant, "occurrenceId", identifier));

            case 5:
                return owner.postRequest("report", WorkValidation.withConversationField(owner.tenant, "reportId", identifier));

            case 7:
                final DialogPresenter presenter = owner;
                // The occurrence post and the form fetch run in sequence on this thread, and
                // presenter.assignment must already be set because its formId is read; case 8
                // reads both keys back.
                return new JSONObject().put("occurrence", presenter.postRequest("occurrence", WorkValidation.withConversationField(presenter.tenant, "occurrenceId", identifier))).put("form", presenter.fetchForm(presenter.assignment.formId));

            default:
                return owner.fetchForm(identifier);
        }
    }
}

/*
 * Handles a DialogPresenter's work responses, with kind choosing the branch: 1 for a saved
 * project, 2 for a saved task, 3 for a task status response and 4 for a saved schedule. Any other
 * kind handles a completed occurrence. Each branch validates the returned object against the id
 * and version it expected, removes the draft from its cache, clears the draft field, installs the
 * new state and reopens the affected view. run() is the request side, posting an "overview"
 * request for the presenter's tenant.
 */
package com.dw.communication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProjectSyncResponseHandler implements JsonOperation, JsonCallback2 {
    public final int kind;
    public final DialogPresenter controller;

    public ProjectSyncResponseHandler(DialogPresenter workDialog, int i) {
        this.kind = i;
        this.controller = workDialog;
    }

    @Override
    public void onResult(JSONObject jSONObject) throws JSONException {
        int i = this.kind;
        DialogPresenter workDialog;
        JSONObject validateProject;
        JSONArray jSONArray;
        if (i == 1) {
            workDialog = this.controller;
            validateProject = jSONObject.getJSONObject("project");
            String str = workDialog.tenant;
            validateProject = WorkValidation.validateProject(str, validateProject);
            // The response must match the draft's id and version before the draft is thrown away,
            // so a mismatched reply leaves the draft intact.
            DialogPresenter.validateWorkResponse(validateProject, workDialog.projectDraft.id, workDialog.projectDraft.version);
            // Unsaved projects have an empty id and are cached under "new". An empty id removes
            // "new", while "p7" removes "p7".
            workDialog.projectDrafts.remove(workDialog.projectDraft.id.isEmpty() ? "new" : workDialog.projectDraft.id);
            workDialog.projectDraft = null;
            JSONObject workSnapshot = new JSONObject().put("project", validateProject);
            // With no project loaded the snapshot gets an empty task list. Otherwise it copies the
            // current project's tasks.
            if (workDialog.project == null) {
                jSONArray = new JSONArray();
            } else {
                jSONArray = new JSONArray((ArrayList) workDialog.project.tasks);
            }
            workSnapshot = workSnapshot.put("tasks", jSONArray);
            jSONArray = new JSONArray(workDialog.workList.members);
            JSONObject workSnapshot2 = workSnapshot.put("members", jSONArray).put("viewerId", workDialog.workList.title);
            // Management is allowed when the list grants it or when the viewer id equals the
            // project's creator_id.
            JSONObject workSnapshot3 = workSnapshot2.put("canManage", workDialog.workList.canManage || workDialog.workList.title.equals(validateProject.getString("creator_id")));
            String projectId = validateProject.getString("id");
            String listNote = workDialog.getListNote();
            workDialog.project = new NestedScrollHelper(str, projectId, listNote, workSnapshot3);
            workDialog.mode = 2;
            workDialog.rebuildView();
            // The view switches to mode 2 and is rebuilt first. The project is then opened with an
            // empty task id.
            workDialog.openProjectTask(validateProject.getString("id"), "", false);
        } else if (i == 2) {
            workDialog = this.controller;
            JSONObject workSnapshot3 = jSONObject.getJSONObject("task");
            validateProject = WorkValidation.validateTask(((JSONObject) workDialog.project.project).getString("id"), workSnapshot3);
            DialogPresenter.validateWorkResponse(validateProject, workDialog.taskDraft.id, workDialog.taskDraft.version);
            // Task drafts are keyed "projectId:taskId", and unsaved tasks use "projectId:new", for
            // example "p7:new".
            workDialog.taskDrafts.remove(((JSONObject) workDialog.project.project).getString("id") + ":" + (workDialog.taskDraft.id.isEmpty() ? "new" : workDialog.taskDraft.id));
            workDialog.taskDraft = null;
            workDialog.replaceTask(validateProject);
            workDialog.openProjectTask(((JSONObject) workDialog.project.project).getString("id"), validateProject.getString("id"), false);
        } else if (i == 3) {
            workDialog = this.controller;
            JSONObject workSnapshot4 = jSONObject.getJSONObject("task");
            validateProject = WorkValidation.validateTask(((JSONObject) workDialog.project.project).getString("id"), workSnapshot4);
            // A status response is checked against the open task's id and the status draft's
            // version. Its draft is cached under the task id alone.
            DialogPresenter.validateWorkResponse(validateProject, workDialog.currentTask.getString("id"), workDialog.statusDraft.version);
            workDialog.responseDrafts.remove(workDialog.currentTask.getString("id"));
            workDialog.statusDraft = null;
            workDialog.replaceTask(validateProject);
            workDialog.openProjectTask(((JSONObject) workDialog.project.project).getString("id"), validateProject.getString("id"), false);
        } else if (i == 4) {
            // The schedule is validated on its own before being compared with the recurring
            // draft's id and version.
            JSONObject workSnapshot3 = WorkValidation.validateSchedule(jSONObject.getJSONObject("schedule"));
            workDialog = this.controller;
            DialogPresenter.validateWorkResponse(workSnapshot3, workDialog.recurringDraft.id, workDialog.recurringDraft.version);
            workDialog.scheduleDrafts.remove(workDialog.recurringDraft.id.isEmpty() ? "new" : workDialog.recurringDraft.id);
            workDialog.recurringDraft = null;
            workDialog.schedule = workSnapshot3;
            workDialog.mode = 7;
            workDialog.rebuildView();
            workDialog.reload(true);
        } else {
            JSONObject workSnapshot5 = jSONObject.getJSONObject("occurrence");
            workDialog = this.controller;
            DialogPresenter.validateWorkResponse(workSnapshot5, workDialog.assignment.occurrence.getString("id"), workDialog.assignment.occurrence.getInt("version"));
            // WorkValidation.require receives the message and the check that the status is "done"
            // and response_id equals the pending response's id.
            WorkValidation.require("Completion was not confirmed. Refresh the assignment.", "done".equals(workSnapshot5.getString("status")) && ((String) workDialog.response.responseId).equals(workSnapshot5.getString("response_id")));
            JSONObject workSnapshot6 = new JSONObject().put("occurrence", workSnapshot5).put("formId", workDialog.assignment.formId).put("viewerId", workDialog.assignment.assigneeId).put("canManage", workDialog.assignment.canManage);
            String occurrenceId = workSnapshot5.getString("id");
            String listNote = workDialog.getListNote();
            workDialog.assignment = new RecurringAssignment(occurrenceId, listNote, workSnapshot6);
            workDialog.response = null;
            workDialog.mode = 9;
            // The assignment was just rebuilt from the server reply, so the stale flag is cleared
            // before rebuilding the view.
            workDialog.stale = false;
            workDialog.rebuildView();
            workDialog.openOccurrence(workSnapshot5.getString("id"));
        }
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        DialogPresenter workDialog = this.controller;
        // The request body is built from the tenant alone and posted under the "overview"
        // operation.
        return workDialog.postRequest("overview", WorkValidation.createConversationRequest(workDialog.tenant));
    }
}

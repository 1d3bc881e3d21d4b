/*
 * Loads and checks a form before an approval request is made. run() posts one or two requests
 * depending on mode; mode 1 builds exactly the "directory" and "form" keys that handle() reads.
 * handle() validates the form and the viewer's own submission, builds a draft with answer keys
 * stripped, stores the submission and moves the dialog to screen 3.
 */
package com.dw.communication;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.async.CallTask;

public final class FormOpenHandler implements JsonCall, JsonCallback {
    public final int mode;
    public final ApprovalDialog source;

    public FormOpenHandler(ApprovalDialog approvalDialog, int mode) {
        this.mode = mode;
        this.source = approvalDialog;
    }

    @Override
    public void handle(JSONObject response) throws NoSuchAlgorithmException, JSONException {
        JSONObject directory = response.getJSONObject("directory");
        ApprovalDialog approvalDialog = this.source;
        String formKey = approvalDialog.formKey;
        CallTask workflowRecord = approvalDialog.workflowRecord;
        // The new record keeps the previous workflow record's payload, or "" when there is none,
        // alongside the fresh directory.
        CallTask newRecord = new CallTask(formKey, workflowRecord == null ? "" : (String) workflowRecord.payload, directory);
        JSONObject formResponse = response.getJSONObject("form");
        JSONObject form = formResponse.getJSONObject("form");
        JSONObject submission = formResponse.optJSONObject("viewerSubmission");
        // The form id comes from "formId", falling back to "objectId", and both ids are normalized
        // before they are compared.
        JsonUtils.check("The form changed.", JsonUtils.normalizeId(formKey).equals(JsonUtils.normalizeId(form.optString("formId", form.optString("objectId")))));
        // The null test comes first, so isTrue is never called with a missing submission.
        JsonUtils.check("Submit your own current response before requesting approval.", submission != null && JsonUtils.isTrue("mine", submission) && JsonUtils.isTrue("current", submission));
        JsonUtils.check("Response belongs to another form.", JsonUtils.normalizeId(formKey).equals(JsonUtils.normalizeId(submission.getString("formId"))));
        String submissionId = JsonUtils.sanitizeId(submission.getString("objectId"));
        // Parsing a copy from text means removing correctAnswer leaves the response's own question
        // objects untouched.
        JSONArray questions = new JSONArray(form.getJSONArray("questions").toString());
        // Answer keys are not shared with the approver
        for (int i = 0; i < questions.length(); i++) {
            questions.getJSONObject(i).remove("correctAnswer");
        }
        // Answers are copied the same way; a missing respondentName or submittedAt becomes "".
        JSONObject put = new JSONObject().put("title", form.getString("title")).put("questions", questions).put("answers", new JSONArray(submission.getJSONArray("answers").toString())).put("respondentName", submission.optString("respondentName")).put("submittedAt", submission.optString("submittedAt"));
        JsonUtils.validate(put);
        // The submission is stored only after validation passes, and the dialog state changes only
        // after it is stored.
        JsonUtils.storeSubmission(formKey, submissionId, newRecord, approvalDialog.pendingCache);
        approvalDialog.workflowRecord = newRecord;
        approvalDialog.responseId = submissionId;
        approvalDialog.draftResponse = put;
        approvalDialog.screen = 3;
        approvalDialog.requestChanged = false;
        approvalDialog.render();
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        // Mode 0 posts only "workflow", mode 1 posts "workflow" then "get", and any other mode
        // posts "space", each for the dialog's form key.
        switch (this.mode) {
            case 0: {
                ApprovalDialog approvalDialog = this.source;
                return approvalDialog.postRequest("workflow", JsonUtils.formArgs(approvalDialog.formKey));
            }
            case 1: {
                ApprovalDialog approvalDialog = this.source;
                return new JSONObject().put("directory", approvalDialog.postRequest("workflow", JsonUtils.formArgs(approvalDialog.formKey))).put("form", approvalDialog.postRequest("get", JsonUtils.formArgs(approvalDialog.formKey)));
            }
            default: {
                ApprovalDialog approvalDialog = this.source;
                return approvalDialog.postRequest("space", JsonUtils.formArgs(approvalDialog.formKey));
            }
        }
    }
}

/*
 * Loads one approval into an ApprovalDialog. run() fetches the workflow directory and the approval
 * detail from the backend and returns both in one object. handle() then builds the new workflow
 * record and approval request from that object, removes matching drafts and switches the dialog to
 * screen 4. run() must come before handle(), because handle() reads the "directory" and "detail"
 * keys that run() writes.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.CallTask;
import util.StringFormatter;

public final class ApprovalLoadCallback implements JsonCall, JsonCallback {

    public final ApprovalDialog session;
    public final String approvalId;

    public ApprovalLoadCallback(ApprovalDialog dialog, String str) {
        this.session = dialog;
        this.approvalId = str;
    }

    @Override
    public void handle(JSONObject object) throws JSONException {
        // The new CallTask carries over the previous record's payload, or an empty string when the
        // dialog has no record yet.
        CallTask callTask = new CallTask(
                this.session.formKey,
                this.session.workflowRecord == null ? "" : (String) this.session.workflowRecord.payload,
                object.getJSONObject("directory")
        );
        JSONObject detail = object.getJSONObject("detail");
        InboxResult inboxResult = new InboxResult(this.session.formKey, this.approvalId, (String) callTask.payload, detail);
        String prefix = StringFormatter.formatKey(this.approvalId, ":");
        String serialized = JsonUtils.serialize(inboxResult);
        // Drafts that PrefixEntryPredicate selects, using the approval-id prefix and the new
        // result, are removed before the new state is committed below.
        this.session.draftsByKey.entrySet().removeIf(new PrefixEntryPredicate(prefix, serialized, inboxResult, callTask));
        this.session.workflowRecord = callTask;
        this.session.approvalRequest = inboxResult;
        this.session.screen = 4;
        this.session.requestChanged = false;
        this.session.render();
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        // The two posts run one after the other, so if the workflow post throws, the approval post
        // is never sent.
        return new JSONObject()
                .put("directory", this.session.postRequest("workflow", JsonUtils.newRequest(this.session.formKey)))
                .put("detail", this.session.postRequest(
                        "approval", JsonUtils.newRequest(this.session.formKey).put("approvalId", JsonUtils.stringValue(this.approvalId))));
    }
}

/*
 * Wraps one approval-screen call on the shared ApprovalDialog: run posts the payload to
 * "saveWorkflow" when mode is 0 and to "startApproval" for any other mode, and handle applies the
 * JSON reply. In handle, mode 1 takes the workflow branch and every other mode takes the
 * approval-request branch; each branch checks the reply against dialog state, clears the matching
 * draft fields, switches the screen, re-renders, then reloads.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApprovalRequest implements JsonCall, JsonCallback {
  public final JSONObject payload;
  public final int mode;
  public final ApprovalDialog process;

  public ApprovalRequest(ApprovalDialog process, JSONObject payload, int mode) {
    this.mode = mode;
    this.process = process;
    this.payload = payload;
  }

  @Override
  public JSONObject run() throws IOException, JSONException {
    switch (mode) {
      case 0:
        return process.postRequest("saveWorkflow", payload);
      default:
        return process.postRequest("startApproval", payload);
    }
  }

  @Override
  public void handle(JSONObject response) throws JSONException {
    switch (mode) {
      case 1:
        JSONObject workflow = response.getJSONObject("workflow");
        // The server must report exactly one revision past the one sent, e.g. expectedRevision 4
        // passes only with revision 5.
        JsonUtils.check("Unexpected process revision. Refresh before continuing.",
          JsonUtils.readWorkflow(process.formKey, workflow).getInt("revision")
            == payload.getInt("expectedRevision") + 1);
        process.workflowDraft = null;
        process.screen = 1;
        process.render();
        process.loadPage(process.page);
        break;
      default:
        JSONObject json = JsonUtils.readApprovalRequest(1, process.formKey,
          payload.getString("requestId"), response);
        JsonUtils.check("Unexpected source response. Refresh approvals.",
          process.responseId.equals(json.getString("response_id"))
            && ((String) process.workflowRecord.payload).equals(json.getString("initiator_id")));
        process.draftResponse = null;
        // Reset to an empty string rather than null, since the check above calls equals on it.
        process.responseId = "";
        process.screen = 4;
        process.approvalRequest = null;
        process.render();
        process.reloadForKey(json.getString("id"));
        break;
    }
  }
}

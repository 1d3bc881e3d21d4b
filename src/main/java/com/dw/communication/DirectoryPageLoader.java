/*
 * Loads the workflow directory and one approvals page for an ApprovalDialog, then applies them to
 * the dialog. run makes both blocking posts and returns them in one object under the keys
 * "directory" and "page". handle reads those same keys back, so renaming either key on one side
 * breaks the other. handle then replaces the dialog's workflow record and page result and renders.
 * run throws on I/O, JSON or range errors, and the dialog is then left unchanged by this object.
 */
package com.dw.communication;

import java.io.IOException;

import app.async.CallTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectoryPageLoader implements JsonCall, JsonCallback {

    public final ApprovalDialog owner;

    public final int pageOffset;

    public DirectoryPageLoader(final ApprovalDialog owner, int offset) {
        this.owner = owner;
        this.pageOffset = offset;
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        final ApprovalDialog screen = owner;
        JSONObject request = new JSONObject();
        String formKey = screen.formKey;
        JSONObject withDirectory = request.put("directory",
                screen.postRequest("workflow", JsonUtils.newRequest(formKey)));
        int offset = pageOffset;
        // Both ends are inclusive: 0 and 5000 pass, while -1 or 5001 throws before the page
        // request is made.
        CommunicatorUtils.requireValid("Invalid approvals page.", offset >= 0 && offset <= 5000);
        return withDirectory.put("page",
                screen.postRequest("approvals", JsonUtils.newRequest(formKey).put("offset", offset)));
    }

    @Override
    public void handle(JSONObject payload) throws JSONException {
        JSONObject directory = payload.getJSONObject("directory");
        final ApprovalDialog dialog = owner;
        String string = dialog.formKey;
        CallTask call = owner.workflowRecord;
        // The payload of the previous workflow record, or "" when there is none, is carried into
        // the new record beside the fresh directory.
        CallTask call2 = new CallTask(string,
                call == null ? "" : (String) call.payload, directory);
        JSONObject page = payload.getJSONObject("page");
        ResultHandler result = new ResultHandler(pageOffset, string, (String) call2.payload,
                page);
        // All page fields are set before render so it draws the new page. screen becomes 1 and
        // requestChanged is cleared.
        dialog.workflowRecord = call2;
        dialog.requestPage = result;
        dialog.page = pageOffset;
        dialog.screen = 1;
        dialog.requestChanged = false;
        dialog.render();
    }

}

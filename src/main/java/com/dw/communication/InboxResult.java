package com.dw.communication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of loading one inbox: either one approval request with its decisions, as the viewer
 * sees it, or one page of the chat inbox sync with its entries and the revision to resume from.
 */
public final class InboxResult {
    public final Object formKey;
    public final String approvalId;
    public final Object signerId;
    public final Object detail;
    public final Object decisions;
    public final boolean sourceMatches;
    /** While the request is pending, drafts for its current stage are kept. */
    public final boolean enabled;

    public final boolean success;
    public final boolean ok;
    public final boolean available;
    public final boolean unchanged;
    public final Object error;
    public final Object revision;
    public final Object cursor;
    public final Object marker;
    public final Object entries;
    public final Object items;

    /** An approval request; detail holds "request", "decisions" and "sourceMatches". */
    public InboxResult(String formKey, String approvalId, String signerId, JSONObject detail) throws JSONException {
        JSONObject request = JsonUtils.parseRequest(formKey, detail.getJSONObject("request"), true);
        JsonUtils.check("Unexpected approval request.", JsonUtils.normalizeId(approvalId).equals(request.getString("id")));
        this.formKey = formKey;
        this.approvalId = JsonUtils.normalizeId(approvalId);
        this.signerId = JsonUtils.normalizeId(signerId);
        this.detail = request;
        this.decisions = new JSONArray(detail.getJSONArray("decisions").toString());
        this.sourceMatches = JsonUtils.readBoolean("sourceMatches", detail);
        this.enabled = "pending".equals(request.getString("status"));
        this.success = true;
        this.ok = true;
        this.available = true;
        this.unchanged = false;
        this.error = null;
        this.revision = "";
        this.cursor = "";
        this.marker = "";
        this.entries = new ArrayList();
        this.items = new ArrayList();
    }

    /**
     * One inbox sync. revision is where the next sync resumes; unchanged means nothing moved since
     * the revision asked for. entries are the routes that alerts are raised from, items the chats.
     */
    public InboxResult(boolean success, String error, String revision, boolean unchanged, boolean available,
            ArrayList entries, ArrayList items) {
        this.formKey = "";
        this.approvalId = "";
        this.signerId = "";
        this.detail = null;
        this.decisions = new JSONArray();
        this.sourceMatches = false;
        this.enabled = false;
        this.success = success;
        this.ok = success;
        this.available = available;
        this.unchanged = unchanged;
        this.error = error;
        this.revision = revision == null ? "" : revision;
        this.cursor = this.revision;
        this.marker = this.revision;
        this.entries = entries;
        this.items = items;
    }
}

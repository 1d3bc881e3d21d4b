/*
 * Builds one API call for a company, chosen by the kind code: kind 0 asks the sites endpoint with
 * withKeys set, and every other kind asks the export endpoint.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttendanceRequest implements JsonSource {
    public final int kind;
    public final JSONObject company;

    public AttendanceRequest(JSONObject company, int kind) {
        this.kind = kind;

        this.company = company;
    }

    @Override
    public final JSONObject fetchJson(String token) throws IOException, JSONException {
        switch (this.kind) {
            case 0:
                // optString yields an empty string when the company object has no id.
                return ApiClient.request(token, "sites", new JSONObject().put("companyId", this.company.optString("id")).put("withKeys", true));
            default:
                return ApiClient.request(token, "export", new JSONObject().put("companyId", this.company.optString("id")));
        }
    }
}

package com.dw.communication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a company's sites (with their keys) and keeps them on this phone as company sites, in
 * place of the ones of that company stored before, so their codes can be shown like local sites.
 * Kind 1 is the only kind.
 */
public final class SiteResultCallback implements AttendanceCallback {
    public final AttendanceActivity activity;
    public final JSONObject company;
    public final int kind;

    public SiteResultCallback(AttendanceActivity activity, JSONObject company, int kind) {
        this.activity = activity;
        this.company = company;
        this.kind = kind;
    }

    @Override
    public void onResult(JSONObject result) {
        String companyId = company.optString("id");
        JSONArray fetched = result.optJSONArray("sites");
        JSONArray sites = new JSONArray();
        try {
            JSONArray stored = activity.loadSites();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject entry = stored.optJSONObject(i);
                if (entry == null) continue;
                // Sites of this company from an earlier fetch are replaced by the new list.
                if (entry.optBoolean("server") && companyId.equals(entry.optString("companyId"))) continue;
                sites.put(entry);
            }
            for (int i = 0; fetched != null && i < fetched.length(); i++) {
                JSONObject site = fetched.optJSONObject(i);
                if (site == null) continue;
                sites.put(new JSONObject(site.toString()).put("server", true).put("companyId", companyId));
            }
        } catch (JSONException e) {
            activity.showError("Could not save the site.");
            return;
        }
        activity.prefs.edit().putString("sites", sites.toString()).apply();
        activity.showSites();
    }
}

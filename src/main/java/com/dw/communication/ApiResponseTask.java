/*
 * Runs one RPC for ProfessionalNetworkView in two stages and applies its result to the screen. A
 * mode 0 task calls controller.callRpc on whichever thread runs it. It then posts a mode 1 copy
 * holding the response to the UI thread. A mode 1 task drops stale responses, re-enables the
 * controls and passes the "value" object to the callback. On failure it maps the status or code to
 * a user message and resets state for that action.
 */
package com.dw.communication;

import android.view.View;

import org.json.JSONObject;

public final class ApiResponseTask implements Runnable {

    /**
     * Set by the constructor overload: the one taking action before payload gives 0, the one
     * taking payload before action gives 1.
     */
    public final int mode; // 0=fetch, 1=handle
    public final ProfessionalNetworkView host;
    public final int requestId;
    public final String action;
    public final JSONObject payload;
    public final JsonCallback3 resultCallback;

    public ApiResponseTask(ProfessionalNetworkView host, int requestId,
                            String action, JSONObject payload, JsonCallback3 resultCallback) {
        this.mode = 0;
        this.host = host;
        this.requestId = requestId;
        this.action = action;
        this.payload = payload;
        this.resultCallback = resultCallback;
    }

    public ApiResponseTask(ProfessionalNetworkView host, int requestId,
                            JSONObject payload, String action, JsonCallback3 resultCallback) {
        this.mode = 1;
        this.host = host;
        this.requestId = requestId;
        this.payload = payload;
        this.action = action;
        this.resultCallback = resultCallback;
    }

    @Override public void run() {
        switch (mode) {
        case 0:
            ProfessionalNetworkView v0 = host;
            int r0 = requestId;
            String a0 = action;
            JSONObject p0 = payload;
            JsonCallback3 c0 = resultCallback;
            try {
                // Skips the server call when the view cannot update or requestCounter no longer
                // equals this task's requestId.
                if (!v0.canUpdate() || r0 != v0.requestCounter) return;
                JSONObject base = v0.controller.callRpc(a0, p0);
                v0.activity.runOnUiThread(new ApiResponseTask(v0, r0, base, a0, c0));
            } catch (Exception e) {
                // Any exception becomes a synthetic 503 response, so the UI stage still runs and
                // restores the controls.
                v0.activity.runOnUiThread(new ApiResponseTask(v0, r0, DirectoryClient.errorResponse(503, "UNAVAILABLE"), a0, c0));
            }
            return;
        default:
            ProfessionalNetworkView v1 = host;
            int r1 = requestId;
            JSONObject p1 = payload;
            String a1 = action;
            JsonCallback3 c1 = resultCallback;
            // Checked again on the UI thread because the counter may change while the RPC runs; a
            // stale response leaves the UI untouched, spinner included.
            if (!v1.canUpdate() || r1 != v1.requestCounter) return;
            v1.loading = false;
            v1.saving = false;
            ProfessionalNetworkView.setEnabledRecursive(v1.contentLayout, true);
            v1.progressBar.setVisibility(View.INVISIBLE);
            v1.refreshButton.setEnabled(true);
            // Save is enabled only when not read-only and either a profile is loaded or the view
            // is in mode 2.
            v1.saveButton.setEnabled(!v1.readOnly && (v1.profile != null || v1.mode == 2));
            // Success needs "ok" true and a "value" object; a null response or a missing value
            // takes the failure path.
            boolean ok = p1 != null && p1.optBoolean("ok") && p1.optJSONObject("value") != null;
            if (ok) {
                try {
                    c1.onResult(p1.getJSONObject("value"));
                } catch (Exception e) {
                    if ("profile.search".equals(a1)) { v1.results.clearList(); v1.renderResults(); }
                    if ("profile.detail".equals(a1) || "contact.open".equals(a1)) {
                        v1.detailProfile = null;
                        v1.render();
                    }
                    if ("profile.save".equals(a1)) {
                        v1.readOnly = true;
                        v1.saveButton.setEnabled(false);
                    }
                    v1.showError("This response could not be confirmed. Reload and try again.");
                }
            }
            if (!ok) {
                // A 401 status returns here with the activity's message, so the reset and
                // showError below never run for it.
                if (p1 != null && p1.optInt("status") == 401) {
                    ((ProfessionalNetworkActivity) v1.controller.owner).showMessage("Sign in again to continue.");
                    return;
                }
                // Code 40001 locks editing until a reload clears readOnly.
                if (p1 != null && "40001".equals(p1.optString("code"))) {
                    v1.readOnly = true;
                    v1.saveButton.setEnabled(false);
                }
                if ("profile.search".equals(a1)) { v1.results.clearList(); v1.renderResults(); }
                if ("profile.detail".equals(a1) || "contact.open".equals(a1)) {
                    v1.detailProfile = null;
                    v1.render();
                }
                String message = "Could not confirm the response. Retry or reload.";
                if (p1 != null) {
                    int status = p1.optInt("status");
                    String code = p1.optString("code");
                    // The first match wins: status 403 with code 40001 gives the "no longer
                    // available" text, although the read-only lock above still applies.
                    if (status == 401 || "28000".equals(code)) message = "Sign in again to continue.";
                    else if (status == 403 || "42501".equals(code)) message = "This profile or action is no longer available.";
                    else if ("40001".equals(code)) message = "This record changed. Reload before saving again.";
                    else if (status == 429 || "P0001".equals(code)) message = "Too many requests. Wait a minute and retry.";
                    else if ("22023".equals(code)) message = "Check the profile fields and try again. Nothing was saved.";
                }
                v1.showError(message);
            }
            return;
        }
    }
}

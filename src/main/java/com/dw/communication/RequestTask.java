/*
 * Runs a JSON request for a SpaceView in two steps. Kind 0 calls the loader, then posts either a
 * kind-1 RequestTask or a FailureTask to the UI thread. Kind 1 delivers the result to the callback
 * there. Both steps compare the requestId captured at creation with the owner's current requestId.
 * Once the owner moves on to a newer id, say 6, a result for request 5 is dropped silently.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class RequestTask implements Runnable {

    public final int kind;
    public final SpaceView owner;
    public final int requestId;
    public final Object payload;
    public final JsonHandler callback;
    public final boolean reportErrors;

    public RequestTask(SpaceView owner, int requestId, JsonLoader loader, JsonHandler callback, boolean reportErrors) {
        kind = 0;
        this.owner = owner;
        this.requestId = requestId;
        payload = loader;
        this.callback = callback;
        this.reportErrors = reportErrors;
    }

    public RequestTask(SpaceView owner, int requestId, JsonHandler callback, JSONObject result, boolean reportErrors) {
        kind = 1;
        this.owner = owner;
        this.requestId = requestId;
        this.callback = callback;
        payload = result;
        this.reportErrors = reportErrors;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                SpaceView owner = this.owner;
                int requestId = this.requestId;
                JsonLoader loader = (JsonLoader) payload;
                JsonHandler callback = this.callback;
                boolean reportErrors = this.reportErrors;
                try {
                    // Skips the load entirely when the owner is closed or the request is already
                    // stale.
                    if (owner.closed || requestId != owner.requestId)
                        return;
                    JSONObject result = loader.run();
                    owner.activity.runOnUiThread(new RequestTask(owner, requestId, callback, result, reportErrors));
                } catch (Exception ex) {
                    owner.activity.runOnUiThread(new FailureTask(owner, requestId, ex, reportErrors));
                }
                break;
            }
            default: {
                SpaceView owner = this.owner;
                int requestId = this.requestId;
                JsonHandler callback = this.callback;
                JSONObject result = (JSONObject) payload;
                boolean reportErrors = this.reportErrors;
                // Checked again on the UI thread, because the owner may have closed or issued a
                // new request while this task waited. A stale result leaves loading untouched.
                if (!owner.ensureActive() || requestId != owner.requestId)
                    return;
                owner.loading = false;
                try {
                    callback.handle(result);
                } catch (Exception ex) {
                    owner.showError(ex, reportErrors);
                }
                // Runs whether or not the callback threw, since any exception is caught and shown
                // first.
                owner.updateControls();
                break;
            }
        }
    }
}

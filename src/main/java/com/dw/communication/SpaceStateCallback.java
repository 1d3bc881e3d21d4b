/*
 * run sends a space request built from spaceId, and handle applies the reply: it replaces the
 * view's formState, clears dirty and stale, re-renders, then resolves a pending publish and
 * reloads results on tab 3.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a space and applies the returned settings to the view.
 */
public final class SpaceStateCallback implements JsonLoader, JsonHandler {
    public final SpaceView session;
    public final String spaceId;

    public SpaceStateCallback(SpaceView session, String spaceId) {
        this.session = session;
        this.spaceId = spaceId;
    }

    @Override
    public void handle(JSONObject data) throws JSONException {
        SpaceView view = this.session;
        FormSettings state;
        state = new FormSettings(spaceId, data);
        view.formState = state;
        view.dirty = false;
        view.stale = false;
        view.renderDetail();
        // The pending flag is cleared even when nothing is published; the publish argument is true
        // only for a manageable form without a workflow.
        if (view.pending) {
            view.pending = false;
            if (view.formState.usesCompanyAudience()) {
                FormSettings current = view.formState;
                view.publishForm(!current.hasWorkflow && current.canManage);
            }
        }
        if (view.tab == 3 && view.formState.canViewResults) {
            view.reloadResults(0);
        }
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        return session.context.sendRequest(
                "space",
                CommunicatorUtils.buildFormPayload(spaceId)
        );
    }
}

/*
 * Calls the dw_conversation_tools cloud function for one conversation action and returns its
 * result object. The private run method checks for a compatible signed-in server and a non-blank
 * conversationId, then wraps the response or the error in a CallTask. runTool unwraps a successful
 * task and throws IllegalStateException otherwise, so the specific failure message held in the
 * task is not passed to the caller.
 */
package com.dw.communication;

import app.async.CallTask;
import app.remote.BackendClient;

import org.json.JSONObject;

public final class ConversationToolRunner {
    public final BackendClient client;
    public final Session session;

    public ConversationToolRunner(BackendClient client, Session session) {
        this.client = client;
        this.session = session;
    }

    public JSONObject runTool(String action, JSONObject payload) {
        CallTask task = run(action, payload);
        if (task.flag && (JSONObject) task.owner != null) return (JSONObject) task.owner;
        throw new IllegalStateException("Conversation tools unavailable.");
    }

    private CallTask run(String action, JSONObject payload) {
        BackendClient active = this.client;
        Session hostSession = this.session;
        if (!JsonUtils.isCompatibleServer(active.isBackendConfigured(), ((BackendClient) active.context).isSupabase(), hostSession != null && hostSession.signedIn, hostSession != null && hostSession.signedIn, hostSession == null ? null : hostSession.sessionToken)) {
            return new CallTask(false, null, null, "This feature needs a compatible signed-in server.", 3);
        }
        // A null payload, a missing conversationId and one made only of whitespace all stop here,
        // before any network call.
        if (payload == null || payload.optString("conversationId").trim().isEmpty()) {
            return new CallTask(false, null, null, "This conversation is unavailable.", 3);
        }
        try {
            JSONObject response = active.invokeCloudFunction(hostSession, "dw_conversation_tools", new JSONObject().put("action_value", action).put("payload", payload));
            JSONObject result = response.optJSONObject("result");
            // A response without a result object fails with its error field, or with a default
            // message when that field is absent.
            if (result == null) return new CallTask(false, null, null, response.optString("error", "Conversation tools are unavailable."), 3);
            return new CallTask(true, result, null, null, 3);
        } catch (Exception error) {
            return new CallTask(false, null, null, error.getMessage(), 3);
        }
    }
}

package com.dw.communication;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps each action's request with a request id. While an action sends the same payload again
 * (a retry after a lost answer) it keeps its id, so the backend can tell the repeat from a new
 * request; a changed payload gets a fresh random id. entries maps the action to the payload text
 * and the id it got.
 */
public final class RequestIdTracker {
    public final HashMap<String, String[]> entries = new HashMap<>();

    // The callers pass a kind; every kind tracks its ids the same way.
    public RequestIdTracker(int kind) {
    }

    // The id is taken from the payload text before "requestId" itself is added.
    public synchronized JSONObject withRequestId(String action, JSONObject payload) throws JSONException {
        String text = payload.toString();
        String[] entry = entries.get(action);
        if (entry == null || !entry[0].equals(text)) {
            entry = new String[] {text, UUID.randomUUID().toString()};
            entries.put(action, entry);
        }
        return payload.put("requestId", entry[1]);
    }

    public synchronized void clear() {
        entries.clear();
    }

    // The draft behind these requests changed, so its next request is a new one.
    public void notifyChanged() {
        clear();
    }
}

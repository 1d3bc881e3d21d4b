/*
 * Immutable result of a JSON request: a status code, an ok flag, a message and a body that may be
 * an object, an array or neither.
 */
package com.dw.communication;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonPayload {
    public final int code;
    public final Object body;

    /**
     * Returns null when the body is missing or is not a JSONObject, such as an array; asArray
     * works the same way for JSONArray.
     */
    public final JSONObject asObject() {
        return this.body instanceof JSONObject
            ? (JSONObject) this.body
            : null;
    }

    public final JSONArray asArray() {
        return this.body instanceof JSONArray
            ? (JSONArray) this.body
            : null;
    }

    public final boolean ok;
    public final String message;

    public JsonPayload(
            int code, Object body, String message, boolean ok) {
        this.ok = ok;
        this.code = code;
        this.body = body;
        // A null message is stored as an empty string, so readers need no null check.
        this.message = message == null ? "" : message;
    }
}

/*
 * Immutable holder of a key, an integer kind, a label and a JSON payload; the constructor takes
 * kind first.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class JsonEnvelope {
    public final String key;
    public final int kind;
    public final JSONObject payload;
    public final String label;

    public JsonEnvelope(int kind, String key, String label, JSONObject payload) {
        this.key = key;
        this.kind = kind;
        this.payload = payload;
        this.label = label;
    }
}

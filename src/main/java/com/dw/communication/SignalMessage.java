/*
 * Parses one signal from JSON. Missing fields become 0 or empty strings, and the payload is never
 * null.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class SignalMessage {
    public final long signalId;
    public final String senderDeviceId;
    public final String signalType;
    public final JSONObject payload;

    public SignalMessage(JSONObject json) {
        this.signalId = json.optLong("signalId");
        this.senderDeviceId = json.optString("senderDeviceId");
        this.signalType = json.optString("signalType");
        // A payload that is absent or not an object becomes an empty JSONObject.
        this.payload = json.optJSONObject("payload") == null ? new JSONObject() : json.optJSONObject("payload");
    }
}

/*
 * Reads a paired device from a JSON object. Absent strings become empty, a missing name becomes
 * "DW phone", a missing preferred flag becomes false, and a missing or non-object catalog becomes
 * an empty JSONObject.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class PairedDevice {
    public final String sourceId;
    public final String deviceId;
    public final String deviceName;
    public final boolean preferred;
    public final JSONObject catalog;

    public PairedDevice(JSONObject value) {
        this.sourceId = value.optString("sourceId");
        this.deviceId = value.optString("deviceId");
        this.deviceName = value.optString("deviceName", "DW phone");
        this.preferred = value.optBoolean("preferred");
        // This keeps catalog non-null.
        this.catalog = value.optJSONObject("catalog") == null
                ? new JSONObject()
                : value.optJSONObject("catalog");
    }
}

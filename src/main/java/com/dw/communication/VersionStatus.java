/*
 * Reads status, note and version from JSON with opt getters, so missing keys give empty text and 0
 * instead of throwing. Each instance also owns its own RequestIdTracker, created with 2.
 */
package com.dw.communication;

import org.json.JSONObject;

public final
class VersionStatus
{
    public String status;
    public String note;
    public int version;
    public final RequestIdTracker limiter = new RequestIdTracker(2);

    public
    VersionStatus(JSONObject object)
    {
        this.status = object.optString("status");
        this.note = object.optString("note");
        this.version = object.optInt("version");
    }

}

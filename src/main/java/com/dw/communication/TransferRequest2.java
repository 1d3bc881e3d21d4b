/*
 * Builds a transfer request from JSON and keeps only the transfer id and the resource object; a
 * missing id becomes an empty string.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class TransferRequest2 {

    public final String transferId;

    public final JSONObject resource;

    public TransferRequest2(JSONObject payload) {

        transferId = payload.optString("transferId");

        payload.optString("requesterId");

        payload.optString("requesterDeviceId");

        payload.optString("sourceDeviceId");

        payload.optString("state", "requested");

        // A missing or non-object resource becomes a new empty JSONObject, so resource is never
        // null.
        resource = payload.optJSONObject("resource") == null
            ? new JSONObject()
            : payload.optJSONObject("resource");
    }
}

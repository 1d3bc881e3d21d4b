/*
 * Receives a single JSONObject result through onResult.
 */
package com.dw.communication;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(JSONObject result);
}

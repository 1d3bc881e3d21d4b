/*
 * Receives a JSON object; implementations may throw JSONException while reading it.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback2 {
    void onResult(JSONObject jsonObject) throws JSONException;
}

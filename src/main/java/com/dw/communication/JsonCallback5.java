/*
 * Callback that receives a JSON object and may throw JSONException.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback5 {
    void onResult(JSONObject jObject) throws JSONException;
}

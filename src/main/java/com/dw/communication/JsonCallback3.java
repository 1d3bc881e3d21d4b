/*
 * Callback that receives a parsed JSON result and may throw JSONException.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback3 {

    void onResult(JSONObject object) throws JSONException;
}

/*
 * Callback taking one JSON object that may throw JSONException.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback4 {
    void accept(final JSONObject json) throws JSONException;
}

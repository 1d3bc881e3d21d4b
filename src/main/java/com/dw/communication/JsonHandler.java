/*
 * Callback for a parsed JSON response, allowed to throw JSONException.
 */
package com.dw.communication;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonHandler {

	void handle(JSONObject response) throws JSONException;

}

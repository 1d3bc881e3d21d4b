/*
 * Converts a JSON object to any result; it may throw coded, I/O or JSON errors.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@FunctionalInterface
public interface JsonParser {
    Object parse(JSONObject json) throws CodedException, IOException, JSONException;
}

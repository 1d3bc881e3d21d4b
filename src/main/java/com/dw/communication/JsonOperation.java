/*
 * Unit of work that produces a JSON object and may fail with I/O or JSON errors.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonOperation {

    JSONObject run() throws IOException, JSONException;
}

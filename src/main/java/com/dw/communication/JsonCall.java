/*
 * Callback whose run produces a JSONObject and may fail with IOException or JSONException.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON payload.
 */
public interface JsonCall {
    JSONObject run() throws IOException, JSONException;
}

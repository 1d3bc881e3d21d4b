package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Supplies a JSON object for a given string. */
public interface JsonSource {
    /**
     * Callers must handle both I/O and JSON parse failures.
     */
    JSONObject fetchJson(String url) throws IOException, JSONException;
}

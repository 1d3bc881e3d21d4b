package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Work that produces a JSON object. */
public interface JsonLoader {
    /**
     * Throws on I/O failure or when the result is not valid JSON.
     */
    JSONObject run() throws IOException, JSONException;
}

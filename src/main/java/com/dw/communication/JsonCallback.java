package com.dw.communication;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a parsed JSON object; an implementation may throw JSONException or
 * NoSuchAlgorithmException back to the caller.
 */
public interface JsonCallback {
    void handle(JSONObject o) throws NoSuchAlgorithmException, JSONException;
}

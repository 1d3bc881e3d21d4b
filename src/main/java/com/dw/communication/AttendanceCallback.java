package com.dw.communication;

import org.json.JSONObject;

/** Receives the reply of an attendance request. */
public interface AttendanceCallback {
    void onResult(JSONObject result);
}

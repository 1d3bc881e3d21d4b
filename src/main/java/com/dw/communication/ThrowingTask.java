/*
 * Task body that may fail with CodedException, IOException or JSONException.
 */
package com.dw.communication;

import java.io.IOException;

import org.json.JSONException;

public interface ThrowingTask {
    void runTask() throws CodedException, IOException, JSONException;
}

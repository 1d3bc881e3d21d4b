/*
 * Opens a connection for a mode, URL and timeout and returns its JsonPayload, throwing IOException
 * on failure.
 */
package com.dw.communication;

import java.io.IOException;

public interface Connector {
    JsonPayload connect(int mode, String url, int timeout) throws IOException;
}

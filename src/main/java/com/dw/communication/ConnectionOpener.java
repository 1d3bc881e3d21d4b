/*
 * Produces an HttpURLConnection for a URL, letting callers choose how connections open.
 */
package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionOpener {
    HttpURLConnection open(URL url) throws IOException;
}

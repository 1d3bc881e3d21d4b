/*
 * Opens an HttpURLConnection for a given URL.
 */
package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionOpener2 {
    HttpURLConnection openConnection(URL url) throws IOException;
}

package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the connection that a request is sent over. */
public interface ConnectionFactory {
    HttpURLConnection open(URL url) throws IOException;
}

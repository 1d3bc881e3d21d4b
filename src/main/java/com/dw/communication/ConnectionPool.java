package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens plain HttpURLConnections for the request kind it was made for; the caller sets method,
 * headers and timeouts.
 */
public final class ConnectionPool implements ConnectionFactory {
    public final int kind;

    public ConnectionPool(int kind) {
        this.kind = kind;
    }

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}

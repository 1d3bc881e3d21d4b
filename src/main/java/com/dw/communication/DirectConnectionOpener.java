package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/** Opens a plain HTTP(S) connection to the address, without any proxy in between. */
public final class DirectConnectionOpener implements ConnectionOpener2 {
    public final int kind;

    public DirectConnectionOpener(int kind) {
        this.kind = kind;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    }
}

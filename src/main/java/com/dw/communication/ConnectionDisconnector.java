/*
 * Runnable that calls disconnect on the given HttpURLConnection when run, so the disconnect can be
 * handed to another thread; every kind value ends in the same call.
 */
package com.dw.communication;

import java.net.HttpURLConnection;

public final class ConnectionDisconnector implements Runnable {
    public final int kind;
    public final HttpURLConnection connection;

    public ConnectionDisconnector(final HttpURLConnection connection, final int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: connection.disconnect(); return;
            default: connection.disconnect();
        }
    }
}

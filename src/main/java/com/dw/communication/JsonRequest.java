package com.dw.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One backend call that can be sent to whichever base URL the router picks: the method, the path
 * under the base URL, the bearer token and the JSON body. pro marks a call made with the user's
 * session, whose 401 asks the user to sign in again.
 */
public final class JsonRequest implements Connector {
    public final BackendApi api;
    public final String path;
    public final String method;
    public final String bearerToken;
    public final boolean pro;
    public final byte[] body;

    public JsonRequest(BackendApi api, String path, String method, String bearerToken, boolean pro, byte[] body) {
        this.api = api;
        this.path = path;
        this.method = method;
        this.bearerToken = bearerToken;
        this.pro = pro;
        this.body = body;
    }

    @Override
    public JsonPayload connect(int connectTimeout, String baseUrl, int readTimeout) throws IOException {
        HttpURLConnection connection = api.openConnection(baseUrl + path, connectTimeout, method, readTimeout, bearerToken);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return BackendApi.readResponse(connection, pro);
    }
}

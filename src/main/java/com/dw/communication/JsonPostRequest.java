/*
 * Sends one HTTP request for BackendApi and returns its parsed response. It resolves path against
 * the given base URL and opens the connection through the client with the attempt number, method,
 * timeout and token. It marks the body as JSON, writes it when present and leaves reading to
 * BackendApi.readResponse.
 */
package com.dw.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import util.StringFormatter;

public final class JsonPostRequest implements Connector {

    public final BackendApi client;
    public final String path;
    public final String method;
    public final String authToken;
    public final boolean preferRepresentation;
    public final byte[] body;

    public JsonPostRequest(BackendApi client, String path, String method,
                               String authToken, boolean preferRepresentation, byte[] body) {
        this.client = client;
        this.path = path;
        this.method = method;
        this.authToken = authToken;
        this.preferRepresentation = preferRepresentation;
        this.body = body;
    }

    @Override
    public final JsonPayload connect(int attempt, String baseUrl, int readTimeout) throws IOException {
        String url = StringFormatter.resolveUrl(baseUrl, path);
        HttpURLConnection connection = client.openConnection(url, attempt, method, readTimeout, authToken);
        connection.setRequestProperty("Content-Type", "application/json");
        // Sets the "Prefer: return=representation" request header only when preferRepresentation
        // is true.
        if (preferRepresentation) connection.setRequestProperty("Prefer", "return=representation");
        if (body != null) {
            connection.setDoOutput(true);
            // A fixed length sends the exact body size and streams the bytes without buffering
            // them first; try-with-resources closes the stream before the response is read.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream outputStream = connection.getOutputStream()) { outputStream.write(body); }
        }
        // The second argument is true only for a non-blank token.
        return BackendApi.readResponse(connection, authToken != null && !authToken.trim().isEmpty());
    }
}

package com.dw.communication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The professional directory reached for one signed-in session: the backend address, its public
 * key and the session's bearer token. The request that runs holds its connection here, so closing
 * the screen cuts it off.
 */
public final class DirectoryClient {
    public final String baseUrl;
    public final String accountId;
    public final String directoryCode;
    public volatile HttpURLConnection connection;
    public volatile boolean closed;

    /** Throws IllegalArgumentException when the address is not a web address or a key is missing. */
    public DirectoryClient(String baseUrl, String apiKey, String sessionToken) {
        if (baseUrl == null || !(baseUrl.startsWith("https://") || baseUrl.startsWith("http://")) || apiKey == null || apiKey.isEmpty()
                || sessionToken == null || sessionToken.isEmpty()) {
            throw new IllegalArgumentException("Incompatible directory session.");
        }
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.accountId = apiKey;
        this.directoryCode = sessionToken;
    }

    /** The result of a failed call: ok false, with the HTTP status and the passed-through code. */
    public static JSONObject errorResponse(int status, String code) {
        try {
            return new JSONObject().put("ok", false).put("status", status).put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops a request once the directory is closed or the session it started with has changed. */
    public final void checkSessionActive(BooleanSupplier sessionCheck) throws IOException {
        if (closed || !sessionCheck.getAsBoolean()) {
            throw new IOException("The directory session has ended.");
        }
    }

    public final void close() {
        closed = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }
}

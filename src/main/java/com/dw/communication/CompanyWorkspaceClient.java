/*
 * Sends authenticated JSON POST requests to one fixed company-workspace endpoint and wraps each
 * outcome in a JSON envelope: {"ok":true,"value":body} for a 2xx status, or
 * {"ok":false,"status":n,"error":message} otherwise. postAction validates the payload and checks
 * both the cancelled flag and a caller-supplied condition before sending and again once the
 * response code arrives. It records the live connection in activeConnection so that close(),
 * possibly on another thread, can disconnect it. After close, cancelled stays true, so every later
 * postAction with a valid payload throws IllegalStateException.
 */
package com.dw.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyWorkspaceClient implements AutoCloseable {
    public final String token;
    public final String endpointUrl;
    public final ConnectionPool connectionPool;
    /**
     * Set only by close() and never reset.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Volatile so that close() on another thread sees the connection a request is using; it is
     * null between requests.
     */
    public volatile HttpURLConnection activeConnection;

    /**
     * A token failing the printable-ASCII check throws IllegalArgumentException before any field
     * is set; the token is later sent in the Authorization header.
     */
    public CompanyWorkspaceClient(String token) {
        ConnectionPool connectionPool = new ConnectionPool(4);
        if (!StreamUtils.isPrintableAscii(token)) {
            throw new IllegalArgumentException("Sign in to a compatible company service.");
        }
        this.token = token;
        // The origin is read once here, so later changes to ChatUtils.teamApiOrigin do not affect
        // this instance.
        this.endpointUrl = ChatUtils.teamApiOrigin + "/team-api/v1/company-workspace";
        this.connectionPool = connectionPool;
    }

    public final JSONObject postAction(String action, JSONObject payload, ConditionSupplier2 stillCurrent)
            throws IOException, JSONException {
        // A rejected payload gives a 400 error envelope without any network call, not an
        // exception.
        if (!WorkspaceBridgeRules.isAllowedPayload(action, payload)) {
            return errorResponse(400, "Invalid company request.");
        }
        if (cancelled.get() || !stillCurrent.getAsBoolean()) {
            throw new IllegalStateException("Session changed.");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(endpointUrl).openConnection();
        activeConnection = connection;
        try {
            // Redirects are not followed, so a 3xx status ends up in the error branch with the
            // generic message.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(12_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            JSONObject body = new JSONObject()
                    .put("action_value", action)
                    .put("payload", payload);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixing the length sends a Content-Length equal to the UTF-8 byte count; it must be
            // set before getOutputStream is called.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(bytes);
            }
            int status = connection.getResponseCode();
            // A response that arrives after close() or after the caller's condition turns false is
            // thrown away as an exception, not returned.
            if (cancelled.get() || !stillCurrent.getAsBoolean()) {
                throw new IllegalStateException("Session changed.");
            }
            if (status < 200 || status >= 300) {
                return errorResponseFromStream(connection.getErrorStream(), status);
            }
            // The success body is read with a cap of 4,194,304 bytes (4 MiB) and must parse as a
            // JSON object.
            JSONObject json = new JSONObject(new String(
                    StreamUtils.readLimited(connection.getInputStream(), 4_194_304), StandardCharsets.UTF_8));
            return new JSONObject().put("ok", true).put("value", json);
        } finally {
            // Runs on every path, including exceptions, so activeConnection never keeps pointing
            // at a finished request.
            connection.disconnect();
            activeConnection = null;
        }
    }

    public static JSONObject errorResponse(int status, String message) {
        try {
            return new JSONObject()
                    .put("ok", false)
                    .put("status", status)
                    .put("error", message);
        } catch (Exception impossible) {
            // JSONObject.put only fails for a null key or a non-finite number, neither of which
            // occurs here; wrapping it keeps the method free of checked exceptions.
            throw new IllegalStateException(impossible);
        }
    }

    public static JSONObject errorResponseFromStream(InputStream stream, int status) {
        // 401 asks the user to sign in again, 501 to 503 report the service as unavailable, and
        // any other status, 500 included, gets the generic text.
        String message = status == 401
                ? "Sign in again to continue."
                : status == 503 || status == 501 || status == 502
                ? "The company service is unavailable. Try again later."
                : "The company service could not complete the request.";
        // Only these client-error statuses may show the server's own text. For example, a 404 with
        // body {"message":"Space not found"} yields error "Space not found", while a 500 keeps the
        // fixed text.
        if (stream != null && (status == 400 || status == 403 || status == 404
                || status == 409 || status == 413 || status == 429)) {
            try {
                JSONObject json = new JSONObject(new String(
                        StreamUtils.readLimited(stream, 16_384), StandardCharsets.UTF_8));
                String candidate = json.optString("message", json.optString("error", ""));
                // Server text is used only if it is non-empty, at most 500 characters and contains
                // no '<'; "message" takes precedence over "error".
                if (!candidate.isEmpty() && candidate.length() <= 500 && !candidate.contains("<")) {
                    message = candidate;
                }
            } catch (Exception ignored) {
                // Keep the fixed message when the body is not usable.
            }
        }
        return errorResponse(status, message);
    }

    /**
     * Sets cancelled before disconnecting, so a request already past its network call still fails
     * the check after the response code. Calling close again is harmless.
     */
    @Override
    public final void close() {
        cancelled.set(true);
        HttpURLConnection connection = activeConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}

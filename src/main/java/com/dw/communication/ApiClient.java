package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attendance service: check-ins, sites and exports, sent as one action with its payload and
 * the signed-in user's token. Check-ins made offline wait in a queue of the activity's preferences.
 */
public final class ApiClient {
    /** The default origin "https://service.example" gives way to the team_api_url setting (AttendanceActivity). */
    public static String ENDPOINT = "https://service.example/team-api/v1/attendance";
    /** The queue keeps the newest check-ins; older ones are dropped beyond this many. */
    public static final int MAX_QUEUED = 200;

    /** Sends one action and returns the reply's text. A reply outside 2xx throws with its message. */
    public static String call(String token, String action, JSONObject payload) throws IOException, JSONException {
        if (token == null || token.trim().isEmpty() || !StreamUtils.isPrintableAscii(token)) {
            throw new IllegalArgumentException("Sign in to use attendance.");
        }
        byte[] body = new JSONObject().put("action_value", action).put("payload", payload).toString()
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT).openConnection();
        try {
            // The token goes only to this URL, so redirects are not followed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer ".concat(token.trim()));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int code = connection.getResponseCode();
            InputStream input = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = "";
            if (input != null) {
                try (InputStream stream = input) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        // Replies are capped at 1 MB.
                        if (bytes.size() + read > 1048576) throw new IOException("The attendance reply is too large.");
                        bytes.write(buffer, 0, read);
                    }
                    text = bytes.toString("UTF-8");
                }
            }
            if (code / 100 != 2) {
                String message = parseMessage(text);
                throw new StatusIOException(code, message.isEmpty() ? errorMessage(code) : message);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /** Sends one action and returns the reply as JSON; an empty reply is an empty object. */
    public static JSONObject request(String token, String action, JSONObject payload) throws IOException, JSONException {
        String text = call(token, action, payload);
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public static JSONObject post(String token, String action, JSONObject payload) throws IOException, JSONException {
        return request(token, action, payload);
    }

    /** The "message" or "error" of a JSON reply, or "" when it has neither. */
    public static String parseMessage(String text) {
        if (text == null || text.trim().isEmpty()) return "";
        try {
            JSONObject json = new JSONObject(text);
            String message = json.optString("message", json.optString("error", ""));
            return message.trim();
        } catch (JSONException e) {
            return "";
        }
    }

    public static String errorMessage(int code) {
        if (code == 401 || code == 403) return "Sign in again to use attendance.";
        return "Attendance is unavailable right now. Try again later.";
    }

    /** Failures that mean the phone is offline or the service cannot be reached. */
    public static boolean isNetworkError(Exception e) {
        return e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException || e instanceof SocketTimeoutException;
    }

    public static boolean isConnectivityError(Exception e) {
        return isNetworkError(e);
    }

    /** The queue with the check-in added last; the oldest entries go beyond MAX_QUEUED. */
    public static JSONArray enqueue(JSONArray queue, JSONObject record, long now) throws JSONException {
        JSONArray updated = new JSONArray();
        int start = Math.max(0, queue.length() + 1 - MAX_QUEUED);
        for (int index = start; index < queue.length(); index++) {
            updated.put(queue.get(index));
        }
        updated.put(new JSONObject().put("payload", record).put("queuedAt", now));
        return updated;
    }

    /** The queue without the entries whose check-in has this request id. */
    public static JSONArray removeRequest(String requestId, JSONArray queue) {
        JSONArray updated = new JSONArray();
        for (int index = 0; index < queue.length(); index++) {
            JSONObject entry = queue.optJSONObject(index);
            JSONObject payload = entry == null ? null : entry.optJSONObject("payload");
            if (payload != null && requestId != null && requestId.equals(payload.optString("requestId"))) continue;
            if (entry != null) updated.put(entry);
        }
        return updated;
    }
}

/*
 * Sends REST, RPC, auth and storage requests to a Supabase-style backend over HttpURLConnection
 * and turns each response into a JsonPayload. Calls flow from request or sendRequest into
 * routeRequest, which either connects straight to the configured base URL or consults the shared
 * RoutingState singleton. When routing is active for the user named by the token's "sub" claim,
 * the request goes through a relay, with the origin as a fallback or as a hedged second route, and
 * the state's counters and recent-request times are updated along the way. readResponse maps
 * backend error texts to user-facing messages. Sign-up, OTP verification, signed attachment links
 * and uploads build their bodies and paths on top of these calls, helped by static token, path and
 * URL checks.
 */
package com.dw.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.remote.BackendClient;

public final class BackendApi {

    // Percent-encoded dots, slashes, backslashes, percent signs and control characters.
    public static final Pattern encodedPattern = Pattern.compile("%(?:25|2e|2f|5c|0[0-9a-f]|1[0-9a-f]|7f)", 2);

    /**
     * Supplies the base URL and anon key; both are read again on every call rather than cached
     * here.
     */
    public final BackendClient config;

    public BackendApi(BackendClient config) {
        this.config = config;
    }

    /** Returns false only when the token carries an "exp" claim more than five minutes ahead. */
    public static boolean isTokenExpiring(String accessToken) {
        // A null or blank token, a token with fewer than two dot-separated parts, or any decoding
        // or parsing failure falls through to the final true, so it counts as expiring.
        if (accessToken != null && !accessToken.trim().isEmpty()) {
            try {
                String[] parts = accessToken.split("\\.");
                if (parts.length >= 2) {
                    // The second JWT segment is the payload; Base64.getUrlDecoder rejects
                    // characters outside the URL-safe alphabet by throwing, which the catch below
                    // absorbs.
                    byte[] decodedBytes = Base64.getUrlDecoder().decode(parts[1]);
                    String payload = new String(decodedBytes, StandardCharsets.UTF_8);
                    // Only the first numeric "exp" value in the payload text is used; the JSON is
                    // not parsed.
                    Matcher matcher = Pattern.compile("\\\"exp\\\"\\s*:\\s*(\\d+)").matcher(payload);
                    long exp;
                    if (matcher.find()) {
                        exp = Long.parseLong(matcher.group(1));
                    } else {
                        // A payload without "exp" gets 0, which the check below treats as
                        // expiring.
                        exp = 0L;
                    }
                    long now = System.currentTimeMillis() / 1000L;
                    // Seconds are compared, and the margin is 300 s. For example, exp = now + 301
                    // returns false, while exp = now + 299 falls through to true.
                    if (exp > 0L && exp - now > Math.max(0L, 300L)) {
                        return false;
                    }
                }
            } catch (Exception ignored) {}
        }
        return true;
    }

    public static String toStoragePath(String imageUrl, String imageFieldValue) {
        String raw = imageFieldValue == null ? "" : imageFieldValue.trim();
        // A field value with a slash that does not start with "http" (which also covers "https")
        // is taken as the stored object path and only URL-decoded. A decode failure keeps the raw
        // text.
        if (raw.contains("/") && !raw.startsWith("http")) {
            try {
                return URLDecoder.decode(raw, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                return raw;
            }
        }
        String url = imageUrl == null ? "" : imageUrl.trim();
        // Otherwise the path is cut out of a full storage URL for the dw-media bucket in any of
        // the three access forms.
        if (!url.isEmpty() && url.startsWith("http")) {
            String[] markers = {
                "/storage/v1/object/public/dw-media/",
                "/storage/v1/object/authenticated/dw-media/",
                "/storage/v1/object/sign/dw-media/"
            };
            for (String marker : markers) {
                int index = url.indexOf(marker);
                if (index >= 0) {
                    // For example, ".../storage/v1/object/public/dw-media/u1/a%20b.png?t=1" yields
                    // "u1/a%20b.png", then "u1/a b.png" once the query is dropped and the text
                    // decoded. URLDecoder also turns "+" into a space.
                    String encoded = url.substring(index + marker.length());
                    int query = encoded.indexOf('?');
                    if (query >= 0) {
                        encoded = encoded.substring(0, query);
                    }
                    try {
                        encoded = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name());
                    } catch (Exception ignored) {}
                    return encoded;
                }
            }
        }
        // Neither input gave a path; createSignedUrl treats this empty result as "use the URL as
        // it is".
        return "";
    }

    public static String normalizeEmail(String email) {
        // Lower-casing uses Locale.ROOT so the result does not depend on the device locale.
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** Reads the body, parses it as JSON where possible and maps failures to user-facing messages. */
    public static JsonPayload readResponse(HttpURLConnection connection, boolean sessionAuth) throws IOException {
        int responseCode = connection.getResponseCode();
        InputStream inputStream;
        // Non-2xx responses carry their body on the error stream, which HttpURLConnection may
        // return as null when there is no body.
        if (responseCode >= 200 && responseCode < 300) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }
        String message = "";
        String text;
        if (inputStream == null) {
            text = "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Lines are appended without separators, so newlines in the body are dropped; JSON
            // parsing is unaffected.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
            }
            text = builder.toString();
        }
        Object body = text;
        if (!text.trim().isEmpty()) {
            try {
                // nextValue may yield a JSONObject, JSONArray, string, number or boolean. If
                // parsing fails, the body stays the raw text; a blank body becomes null.
                body = new JSONTokener(text).nextValue();
            } catch (Exception ignored) {}
        } else {
            body = null;
        }
        boolean ok = responseCode >= 200 && responseCode < 300;
        if (!ok) {
            String detail;
            if (body instanceof JSONObject) {
                JSONObject object = (JSONObject) body;
                // Error text is taken from the first present key in this order: message, msg,
                // error_description, error.
                detail = object.optString("message",
                        object.optString("msg", object.optString("error_description", object.optString("error", ""))));
            } else if (body != null) {
                detail = String.valueOf(body);
            } else {
                detail = "";
            }
            if (detail != null) {
                message = detail;
            }
            // Checks run in order and the first match wins. For example, a 401 whose text contains
            // "invalid login credentials" gets the credentials message, not the session one.
            String lower = message.toLowerCase(Locale.ROOT);
            if (lower.contains("invalid login credentials")) {
                message = "Email or password is incorrect. Use Reset password to regain access.";
            } else if (lower.contains("email not confirmed")) {
                message = "Confirm your email, then sign in again.";
            } else if (lower.contains("user already registered") || lower.contains("already been registered")) {
                message = "An account already uses this email. Sign in or reset the password.";
            } else if (lower.contains("nickname")
                    && (lower.contains("already") || lower.contains("unique") || lower.contains("duplicate"))) {
                message = "That nickname is already in use. Choose another one.";
            } else if (lower.contains("jwt expired") || lower.contains("invalid jwt") || lower.contains("invalid refresh token")
                    || responseCode == 401) {
                // sessionAuth chooses between the session-expired wording and the
                // request-verification wording for token errors and any other 401.
                if (sessionAuth) {
                    message = "Your session expired. Sign in again with your email.";
                } else {
                    message = "Eagle could not verify this request. Check the app connection or ask an administrator for help.";
                }
            } else if (responseCode == 403 || lower.contains("permission denied") || lower.contains("row-level security")) {
                message = "Your account does not have access to this action.";
            } else if (responseCode == 402 || lower.contains("payment required") || lower.contains("http 402")) {
                message = "This service route has reached its usage limit. Eagle will try another available route.";
            } else if (responseCode == 429) {
                message = "Too many requests. Wait a moment and try again.";
            } else if (lower.contains("schema cache") || lower.contains("pgrst202")) {
                message = "This DW service is updating. Try again in a moment.";
            } else if (!message.trim().isEmpty()) {
                message = message.trim();
            } else {
                message = "Eagle could not complete this request. Check your connection and try again.";
            }
        }
        // The connection is released only after the body has been fully read.
        connection.disconnect();
        return new JsonPayload(responseCode, body, message, ok);
    }

    public static boolean isSameOrigin(URI uri, URI other) {
        return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && uri.getRawUserInfo() == null
                && "https".equalsIgnoreCase(other.getScheme()) && uri.getHost().equalsIgnoreCase(other.getHost())
                && (uri.getPort() == -1 ? 443 : uri.getPort()) == (other.getPort() == -1 ? 443 : other.getPort());
    }

    public static URI parseBaseUrl(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        // URI.create throws IllegalArgumentException on malformed text instead of returning null.
        URI uri = URI.create(stringValue.trim());
        String rawPath = uri.getRawPath();
        return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && uri.getRawUserInfo() == null
                && uri.getRawQuery() == null && uri.getRawFragment() == null
                && (rawPath == null || rawPath.isEmpty() || rawPath.equals("/")) ? uri : null;
    }

    public static String withRedirect(String url) throws UnsupportedEncodingException {
        // For example, "/auth/v1/signup" becomes
        // "/auth/v1/signup?redirect_to=com.dw.communication%3A%2F%2Fauth%2Fcallback"; a path that
        // already has a query gets "&" instead.
        return url + (url.contains("?") ? "&" : "?") + "redirect_to="
                + URLEncoder.encode("com.dw.communication://auth/callback", "UTF-8");
    }

    public final boolean isConfigured() {
        // Both the resolved base URL and the anon key must be non-empty.
        return !this.config.resolveSupabaseUrl().isEmpty() && !this.config.getSupabaseAnonKey().isEmpty();
    }

    public final HttpURLConnection openConnection(String url, int timeoutMs, String method, int socketTimeoutMs, String bearerToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(socketTimeoutMs);
        connection.setRequestMethod(method);
        // The apikey header is always sent; Authorization is added only for a non-blank token,
        // trimmed.
        connection.setRequestProperty("apikey", this.config.getSupabaseAnonKey());
        if (bearerToken != null && !bearerToken.trim().isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + bearerToken.trim());
        }
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    public final JsonPayload request(String method, String path, String accessToken, JSONObject body, boolean pro) throws IOException, JSONException {
        // Uses a 12000 ms connect timeout and a 30000 ms read timeout. Note that the token and
        // body swap places when passed to sendRequest.
        return sendRequest(method, path, body, accessToken, pro, 12000, 30000);
    }

    public final JsonPayload sendRequest(String method, String path, JSONObject body, String bearerToken, boolean pro, int connectTimeout, int readTimeout) throws IOException, JSONException {
        // A null body is passed on as null bytes rather than an empty JSON object.
        byte[] bodyBytes = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        JsonPostRequest request = new JsonPostRequest(this, path, method, bearerToken, pro, bodyBytes);
        try {
            return routeRequest(method, path, bearerToken, connectTimeout, readTimeout, request);
        } catch (Exception e) {
            // routeRequest rethrows checked exceptions without declaring them. IOException,
            // JSONException and unchecked ones propagate unchanged here, and anything else, such
            // as InterruptedException, is wrapped in an IOException.
            if (e instanceof IOException || e instanceof JSONException || e instanceof RuntimeException) {
                throw e;
            }
            throw new IOException(e);
        }
    }

    /**
     * Sends the request straight to the configured base URL, or, when relay routing is active for the
     * signed-in user, through the relay with the origin as fallback or hedged second route.
     */
    public final JsonPayload routeRequest(String method, String path, String accessToken, int connectTimeout, int readTimeout, Connector request) {
        try {
            RoutingState state = RoutingState.getInstance();
            String configuredBaseUrl = this.config.resolveSupabaseUrl();
            String p = "";
            if (configuredBaseUrl.replaceAll("/+$", "").equals(state.baseUrl)) {
                String userId;
                try {
                    String[] parts;
                    if (accessToken == null) {
                        parts = new String[0];
                    } else {
                        // A leading "Bearer " prefix is removed case-insensitively, and the JWT
                        // payload's "sub" becomes the user id.
                        parts = accessToken.replaceFirst("(?i)^Bearer\\s+", "").split("\\.");
                    }
                    if (parts.length >= 2) {
                        String payloadJson = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                        userId = new JSONObject(payloadJson).optString("sub", "");
                    } else {
                        userId = "";
                    }
                } catch (Exception e) {
                    userId = "";
                }
                // The shared currentUserId is overwritten only when a sub was found. It is set to
                // the lower-cased value if that matches the UUID pattern, or to "" if not. An
                // absent sub leaves the previous user in place.
                if (!userId.isEmpty()) {
                    String normalized = userId.trim().toLowerCase(Locale.ROOT);
                    state.currentUserId = RoutingState.uuidPattern.matcher(normalized).matches() ? normalized : "";
                }
                JsonPayload response;
                if (state.isActiveForUser() && !state.isCoolingDown()) {
                    String normalizedMethod = method.toUpperCase(Locale.ROOT);
                    if (path != null) {
                        p = path;
                    }
                    // 1 = read, 2 = message save, 3 = storage upload, 4 = anything else (relay first, then origin)
                    int requestClass;
                    // For example, GET /rest/v1/profiles is class 1, POST
                    // /rest/v1/rpc/dw_save_message?x=1 is class 2, and POST
                    // /storage/v1/object/dw-media/u1/f is class 3. POST
                    // /storage/v1/object/sign/... and GET /auth/v1/user are class 4.
                    if (!normalizedMethod.equals("GET") && !normalizedMethod.equals("HEAD")) {
                        if (normalizedMethod.equals("POST") && p.matches("^/rest/v1/rpc/dw_save_message([?].*)?$")) {
                            requestClass = 2;
                        } else if (normalizedMethod.equals("POST") && p.startsWith("/storage/v1/object/")
                                && !p.matches("^/storage/v1/object/(sign|public|list)/.*")) {
                            requestClass = 3;
                        } else if (normalizedMethod.equals("POST")
                                && p.matches("^/rest/v1/rpc/(dw_get_|dw_list_|dw_search_|dw_people_search|dw_profile_card).*")) {
                            requestClass = 1;
                        } else {
                            requestClass = 4;
                        }
                    } else if (!p.startsWith("/auth/v1/")) {
                        // With a null path, p stays "", so a GET or HEAD with no path is still
                        // class 1.
                        requestClass = 1;
                    } else {
                        requestClass = 4;
                    }

                    // Reads wait at least retryDelayMs before the origin starts; saves and
                    // uploads use the configured hedge delay alone.
                    if (requestClass != 4) {
                        // The relay starts first; the origin joins once the hedge delay passes or the relay fails.
                        long hedgeDelay = requestClass == 1
                                ? Math.max(state.config.hedgeDelayMs, state.retryDelayMs)
                                : state.config.hedgeDelayMs;
                        // The completion service on the shared executor lets the loop take
                        // whichever route finishes first.
                        ExecutorCompletionService<Object[]> completionService = new ExecutorCompletionService<>(state.executor);
                        // The last RouteCall argument tags the attempt: 0 relay, 1 hedged origin
                        // after the delay, 2 origin after a relay failure, 3 origin after a relay
                        // conflict.
                        Future<Object[]> relayFuture = completionService.submit(new RouteCall(state, request, connectTimeout, readTimeout, 0));
                        long deadline = hedgeDelay + System.currentTimeMillis();
                        Future<Object[]> originFuture = null;
                        JsonPayload conflictResponse = null;
                        JsonPayload lastSuccessfulResponse = null;
                        Exception lastException = null;
                        int pendingCount = 1;
                        boolean statRecorded = false;
                        // pendingCount counts futures not yet taken. The loop also continues while
                        // no origin call has started, so the relay's result is never the only one
                        // consulted unless it returns first.
                        while (pendingCount > 0 || originFuture == null) {
                            Future<Object[]> finishedFuture;
                            if (originFuture == null) {
                                // Before the origin starts, waiting is bounded by the time left to
                                // the deadline; a past deadline polls with 0.
                                finishedFuture = completionService.poll(Math.max(0L, deadline - System.currentTimeMillis()),
                                        TimeUnit.MILLISECONDS);
                                // The hedge delay expired with no result, so the origin joins the
                                // race. recordRequest runs at most once per request thanks to
                                // statRecorded.
                                if (finishedFuture == null) {
                                    if (!statRecorded) {
                                        state.recordRequest();
                                        statRecorded = true;
                                    }
                                    originFuture = completionService.submit(new RouteCall(state, request, connectTimeout, readTimeout, 1));
                                    pendingCount++;
                                    continue;
                                }
                            } else {
                                finishedFuture = completionService.take();
                            }
                            // remaining is how many futures stay in flight once this one is
                            // counted as done.
                            int remaining = pendingCount - 1;
                            // Each result is [source name, response, error]; source is compared
                            // against "relay".
                            Object[] result = finishedFuture.get();
                            String source = (String) result[0];
                            response = (JsonPayload) result[1];
                            // A response counts as usable when it has no error and is not 502, 503
                            // or 504.
                            if (result[2] == null && response != null) {
                                int code = response.code;
                                if (code != 502 && code != 503 && code != 504) {
                                    if (source.equals("relay")) {
                                        synchronized (state) {
                                            // A usable relay answer clears the state's
                                            // recent-request history.
                                            state.recentRequestTimes.clear();
                                        }
                                    }
                                    // Outside the 409 case for saves and uploads, the winner is
                                    // returned at once. A relay win increments attemptCount, and
                                    // an origin win increments failureCount.
                                    if (requestClass != 2 && requestClass != 3 || response.code != 409) {
                                        (source.equals("relay") ? state.attemptCount : state.failureCount).incrementAndGet();
                                        // Only reads cancel the other route; a save or upload that
                                        // already started on both routes is left to finish.
                                        if (requestClass == 1) {
                                            if (source.equals("relay") && originFuture != null) {
                                                originFuture.cancel(true);
                                            } else {
                                                relayFuture.cancel(true);
                                            }
                                        }
                                    } else {
                                        // A 409 on a save or upload is held while the other route
                                        // is still running, so a non-conflict result from it can
                                        // win.
                                        if (remaining > 0) {
                                            pendingCount = remaining;
                                            conflictResponse = response;
                                            continue;
                                        }
                                        // If the relay's 409 came before the origin started, the
                                        // origin is tried once (tag 3) before the conflict is
                                        // accepted.
                                        if (originFuture == null) {
                                            originFuture = completionService.submit(new RouteCall(state, request, connectTimeout, readTimeout, 3));
                                            conflictResponse = response;
                                            continue;
                                        }
                                    }
                                    return response;
                                }
                            }
                            // A failed relay attempt starts the origin immediately if the hedge
                            // has not already done so. Swapping the relay future for the origin
                            // one leaves pendingCount unchanged.
                            if (source.equals("relay")) {
                                if (!statRecorded) {
                                    state.recordRequest();
                                    statRecorded = true;
                                }
                                if (originFuture == null) {
                                    originFuture = completionService.submit(new RouteCall(state, request, connectTimeout, readTimeout, 2));
                                } else {
                                    pendingCount = remaining;
                                }
                            } else {
                                pendingCount = remaining;
                            }
                            // Failures keep only the latest exception; a 502, 503 or 504 reply is
                            // remembered as the latest response instead.
                            Object error = result[2];
                            if (error != null) {
                                lastException = (Exception) error;
                                continue;
                            }
                            lastSuccessfulResponse = response;
                        }
                        // After both routes end, a held 409 beats a 5xx response, which in turn
                        // beats throwing the last exception.
                        if (conflictResponse != null) {
                            return conflictResponse;
                        }
                        if (lastSuccessfulResponse == null) {
                            throw lastException == null ? new IOException("Both routes failed") : lastException;
                        }
                        return lastSuccessfulResponse;
                    }

                    try {
                        RelayConfig routeConfig = state.config;
                        // Without route settings, a fixed relay address is used.
                        String relayUrl = routeConfig == null ? "https://supabase.relay.example/relay" : routeConfig.baseUrl;
                        // The relay gets at most 4000 ms to connect and at most timeoutMs
                        // to read. For example, a 30000 ms read timeout with timeoutMs of
                        // 8000 gives the relay 8000 ms.
                        response = request.connect(Math.min(connectTimeout, 4000), relayUrl, (int) Math.min(readTimeout, state.timeoutMs));
                        int code = response.code;
                        // Gateway errors 502, 503 and 504 count as relay failures; any other
                        // status, including 4xx, is returned as the relay's answer.
                        boolean relayRetryable = code == 502 || code == 503 || code == 504;
                        if (!relayRetryable) {
                            synchronized (state) {
                                state.recentRequestTimes.clear();
                            }
                            state.attemptCount.incrementAndGet();
                            return response;
                        }
                        // Relay gateway errors and IOExceptions are recorded and then retried once
                        // on the origin with the caller's full timeouts. Other exception types
                        // propagate from here.
                        state.recordRequest();
                    } catch (SocketTimeoutException | UnknownHostException | ConnectException | SSLException ste) {
                        state.recordRequest();
                    } catch (IOException originIo) {
                        state.recordRequest();
                    }
                    state.failureCount.incrementAndGet();
                    response = request.connect(connectTimeout, state.baseUrl, readTimeout);
                } else {
                    // Routing inactive for this user or cooling down: each request counts toward
                    // failureCount and goes straight to the origin.
                    state.failureCount.incrementAndGet();
                    response = request.connect(connectTimeout, state.baseUrl, readTimeout);
                }
                return response;
            }
            // No routing applies, so the configured URL is used directly and no counters change.
            return request.connect(connectTimeout, this.config.resolveSupabaseUrl(), readTimeout);
        } catch (Throwable t) {
            // Checked exceptions such as IOException, InterruptedException or ExecutionException
            // escape undeclared through this helper.
            throw rethrowUnchecked(t);
        }
    }

    public final JsonPayload callRpc(String functionName, String accessToken, JSONObject params) throws IOException, JSONException {
        // A null params object is sent as "{}", and RPC calls pass true for the pro flag.
        return request("POST", "/rest/v1/rpc/".concat(functionName), accessToken, params == null ? new JSONObject() : params, true);
    }

    public final JsonPayload signUp(String email, String password, String displayName, String phone, String region, String nickname) throws IOException, JSONException {
        JSONObject profile = new JSONObject();
        profile.put("display_name", displayName == null ? "" : displayName.trim());
        // The profile metadata goes under "data" with a fixed language; a null password is sent as
        // "".
        profile.put("nickname", CommunicatorUtils.normalizeHandle(nickname));
        profile.put("phone", phone == null ? "" : phone.trim());
        profile.put("language", "English");
        profile.put("region", region == null ? "" : region.trim());
        JSONObject body = new JSONObject();
        body.put("email", normalizeEmail(email));
        body.put("password", password == null ? "" : password);
        body.put("data", profile);
        // The empty token gives no bearer token; the redirect parameter is appended before
        // routing.
        return request("POST", withRedirect("/auth/v1/signup"), "", body, false);
    }

    public final JsonPayload createSignedUrl(Session session, String attachmentUrl, String attachmentPath) {
        try {
            // The session must be signed in with a non-blank token, or the result is a 401 payload
            // with a sign-in message.
            if (session != null && session.signedIn && !session.sessionToken.trim().isEmpty()) {
                String storagePath = toStoragePath(attachmentUrl, attachmentPath);
                // No storage path could be derived, so the given URL is returned as an ok 200 with
                // an empty path.
                if (storagePath.isEmpty()) {
                    JSONObject direct = new JSONObject();
                    direct.put("url", attachmentUrl == null ? "" : attachmentUrl.trim());
                    direct.put("path", "");
                    return new JsonPayload(200, direct, "", true);
                }
                JSONObject signBody = new JSONObject();
                signBody.put("expiresIn", 900);
                StringBuilder encodedPath = new StringBuilder();
                // The -1 limit keeps empty segments. Each segment is form-encoded and "+" swapped
                // for "%20", so "u1/a b.png" becomes "u1/a%20b.png" and the slashes stay literal.
                String[] segments = storagePath.split("/", -1);
                for (String segment : segments) {
                    if (encodedPath.length() > 0) {
                        encodedPath.append('/');
                    }
                    encodedPath.append(URLEncoder.encode(segment, StandardCharsets.UTF_8.name()).replace("+", "%20"));
                }
                String endpoint = "/storage/v1/object/sign/dw-media/" + encodedPath;
                JsonPayload signedUrlResponse = request("POST", endpoint, session.sessionToken, signBody, false);
                if (!signedUrlResponse.ok) {
                    return signedUrlResponse;
                }
                JSONObject responsePayload = signedUrlResponse.asObject();
                String signedUrl = responsePayload == null ? ""
                    : responsePayload.optString("signedURL", responsePayload.optString("signedUrl", responsePayload.optString("url")));
                if (signedUrl.startsWith("/")) {
                    // A relative link is made absolute against the configured base URL.
                    signedUrl = this.config.resolveSupabaseUrl().concat(signedUrl);
                }
                // Anything that is not an https link is reported as a failed 502 payload that
                // still carries the response body.
                if (!signedUrl.startsWith("https://")) {
                    return new JsonPayload(502, responsePayload, "The protected attachment link was not returned.", false);
                }
                JSONObject result = new JSONObject();
                result.put("url", signedUrl);
                result.put("path", storagePath);
                // The success payload keeps the signing response's status code.
                return new JsonPayload(signedUrlResponse.code, result, "", true);
            }
            return new JsonPayload(401, null, "Please sign in to open this attachment.", false);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public final JsonPayload uploadFile(String originalName, String mimeType, byte[] fileBytes, Session session) throws JSONException {
        if (session != null) {
            String userId = session.objectId;
            if (session.signedIn && !userId.trim().isEmpty()) {
                String name;
                if (originalName != null && !originalName.trim().isEmpty()) {
                    // Characters outside letters, digits, dot, underscore and hyphen become "_".
                    // For example, "My Photo.png" becomes "My_Photo.png", and a blank name becomes
                    // "dw-file".
                    name = originalName.trim().replaceAll("[^A-Za-z0-9._-]", "_");
                } else {
                    name = "dw-file";
                }
                // The object sits under the session's objectId, with a random UUID prefix so
                // repeated names do not collide.
                String objectName = userId + "/" + UUID.randomUUID() + "-" + name;
                // Sanitised names starting with "dw-avatar-", in any case, go to the dw-avatars
                // bucket; everything else goes to dw-media.
                String bucket = (name == null ? "" : name.trim().toLowerCase(Locale.ROOT)).startsWith("dw-avatar-")
                    ? "dw-avatars" : "dw-media";
                return uploadToBucket(bucket, objectName, mimeType, fileBytes, session);
            }
        }
        return new JsonPayload(401, null, "Please sign in to upload a file.", false);
    }

    /** Uploads to the bucket; an existing object (409) counts as success. */
    public final JsonPayload uploadToBucket(String bucketName, String fileName, String mimeType, byte[] rawData, Session session) throws JSONException {
        if (session != null && session.signedIn && !session.sessionToken.trim().isEmpty()) {
            String uploadPath = "/storage/v1/object/" + bucketName + "/" + fileName;
            UploadRequest request = new UploadRequest(this, uploadPath, session, mimeType, rawData);
            // Calls routeRequest directly with the upload connector; this storage POST is normally
            // class 3, so it is hedged and a 409 is held as described there.
            JsonPayload response = routeRequest("POST", uploadPath, session.sessionToken, 12000, 30000, request);
            boolean ok = response.ok;
            int code = response.code;
            // A 409 is treated as success, and the returned ok payload keeps 409 as its code.
            if (!ok && code != 409) {
                return response;
            }
            JSONObject body = new JSONObject();
            body.put("path", fileName);
            body.put("name", fileName);
            // The returned URL is always the public-object form for the bucket, whatever the
            // bucket's access setting.
            body.put("url", this.config.resolveSupabaseUrl() + "/storage/v1/object/public/" + bucketName + "/" + fileName);
            return new JsonPayload(code, body, "", true);
        }
        return new JsonPayload(401, null, "Please sign in to upload a file.", false);
    }

    public final JsonPayload verifyOtp(String tokenHash, String type) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("token_hash", tokenHash == null ? "" : tokenHash.trim());
        String otpType = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        // Types outside the five accepted ones, after trimming and lower-casing, become "email".
        // For example, " SignUp" becomes "signup", and "sms" becomes "email".
        if (!otpType.equals("signup") && !otpType.equals("email_change") && !otpType.equals("recovery") && !otpType.equals("invite") && !otpType.equals("magiclink")) {
            otpType = "email";
        }
        body.put("type", otpType);
        return request("POST", "/auth/v1/verify", "", body, false);
    }

    /**
     * T is inferred as RuntimeException at each call site, so the compiler allows throwing any
     * Throwable without declaring it. The unchecked cast does nothing at runtime, so the original
     * throwable propagates unchanged. The method never returns, and callers write "throw
     * rethrowUnchecked(t)" to satisfy flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

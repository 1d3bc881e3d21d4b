/*
 * Holds a multi-purpose task whose `kind` decides what `value` and `timeoutMillis` hold and how
 * they are read. As a runnable Action, it checks a model download for cancellation and for passing
 * its elapsed-realtime deadline. As a FailureListener, it records `timeoutMillis` into a telemetry
 * sampler. It can also parse an invite link, storing the resulting prefix and a timeout.
 * `hasPending` only works when `value` is the identity set made for kind 3.
 */
package com.dw.communication;

import android.os.SystemClock;

import app.webview.FailureListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

public final class CallbackTask implements Action, FailureListener {

    public final int kind;

    /**
     * Its type depends on use: a HashMap for kind 2, an identity set for kind 3, an invite prefix
     * after acceptInviteLink, a TelemetrySampler for onFailure, or a ConnectionState for run.
     */
    public Object value;

    /**
     * This holds a deadline for run, a value copied into the sampler by onFailure, or the timeout
     * passed to acceptInviteLink.
     */
    public long timeoutMillis;

    public CallbackTask(Object value, long timeoutMillis, int kind) {
        this.kind = kind;
        this.value = value;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Kind 2 starts with an empty map and 60000 ms. Kind 3 uses an identity-based set, so members
     * match by reference, not by equals. Other kinds leave `value` null and the timeout at 0.
     */
    public CallbackTask(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                value = new HashMap<>();
                timeoutMillis = Math.max(0L, 60_000L);
                break;
            case 3:
                value = Collections.newSetFromMap(new IdentityHashMap<>());
                break;
            default:
                break;
        }
    }

    /**
     * The cast fails unless `value` is a Set, as made by the kind 3 constructor.
     */
    public synchronized boolean hasPending() {
        return !((Set<?>) value).isEmpty();
    }

    /**
     * On success this stores the invite prefix in `value` and the given timeout, then returns
     * true. Any rejection returns false and leaves both fields unchanged.
     */
    public boolean acceptInviteLink(long timeoutMillis, String str) {
        PrefixedLogger partnerContacts = null;

        // Null links and links longer than 2048 characters are rejected without parsing.
        if (str != null && str.length() <= 2048) {
            try {
                URI uri = URI.create(str.trim());
                // Links carrying user info or a fragment are rejected.
                if (uri.getRawUserInfo() == null
                        && uri.getRawFragment() == null) {
                    final String scheme =
                            uri.getScheme() == null
                                    ? ""
                                    : uri.getScheme().toLowerCase(Locale.ROOT);
                    final String host =
                            uri.getHost() == null
                                    ? ""
                                    : uri.getHost().toLowerCase(Locale.ROOT);
                    final String path =
                            uri.getRawPath() == null
                                    ? ""
                                    : uri.getRawPath();
                    final boolean https =
                            "https".equals(scheme)
                                    && "invite.example".equals(host)
                                    && (uri.getPort() == -1 || uri.getPort() == 443);
                    final boolean custom =
                            "eagle".equals(scheme)
                                    && "join".equals(host);

                    if (https || custom) {
                        String token = null;

                        if (https) {
                            if ("/join".equals(path)
                                    || "/join/".equals(path)
                                    || "/app/".equals(path)) {
                                token = "";
                            } else if (path.startsWith("/join/")) {
                                token = path.substring("/join/".length());
                            }
                        } else if (custom) {
                            if (path.isEmpty() || "/".equals(path)) {
                                token = "";
                            } else if (path.startsWith("/")) {
                                token = path.substring(1);
                            }
                        }
                        // Any other path, such as `/other`, rejects the link.
                        if (token == null) {
                            return false;
                        }
                        // One trailing slash is removed, so `/join/abc/` yields "abc".
                        if (token.endsWith("/")) {
                            token = token.substring(0, token.length() - 1);
                        }

                        String queryToken = null;
                        String rawQuery = uri.getRawQuery();
                        if (rawQuery != null && !rawQuery.isEmpty()) {
                            // Every parameter must be a single `groupInvite=value` pair. Any other
                            // name, a name without '=', or a repeated `groupInvite` rejects the
                            // link. Only the name is URL-decoded.
                            for (String param : rawQuery.split("&")) {
                                int splitIndex = param.indexOf('=');
                                String name = URLDecoder.decode(splitIndex < 0
                                        ? param
                                        : param.substring(0, splitIndex), "UTF-8");
                                if (!"groupInvite".equals(name)
                                        || splitIndex < 0
                                        || queryToken != null) {
                                    return false;
                                }
                                queryToken = param.substring(splitIndex + 1);
                            }
                        }
                        // A token in both the path and the query rejects the link.
                        if (!token.isEmpty() && queryToken != null) {
                            return false;
                        }
                        String candidate = token.isEmpty() ? queryToken : token;
                        // The chosen token must pass the hex-key check before a PrefixedLogger is
                        // built from it.
                        if (candidate == null || !PrefixedLogger.isHexKey(candidate)) {
                            return false;
                        }

                        partnerContacts = new PrefixedLogger(candidate, 0);
                    }
                }
            } catch (UnsupportedEncodingException | RuntimeException ignored) {
                // Malformed links are rejected below.
            }
        }
        if (partnerContacts == null) {
            return false;
        }
        value = partnerContacts.prefix;
        this.timeoutMillis = timeoutMillis;
        return true;
    }

    /**
     * For every kind, value must be a TelemetrySampler. Its lastSent receives timeoutMillis.
     */
    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 5:
                ((app.metrics.TelemetrySampler) value)
                        .lastSent.set(timeoutMillis);
                break;
            case 6:
                ((app.metrics.TelemetrySampler) value)
                        .lastSent.set(timeoutMillis);
                break;
            default:
                ((app.metrics.TelemetrySampler) value)
                        .lastSent.set(timeoutMillis);
                break;
        }
    }

    /**
     * Here value must be a ConnectionState and timeoutMillis an elapsedRealtime deadline.
     * Cancellation is checked first, so a cancelled download reports cancellation rather than a
     * timeout. The clock must pass the deadline: reaching it exactly still counts as in time.
     */
    @Override
    public void run() {
        ConnectionState modelDownloader = (ConnectionState) value;
        long elapsedRealtime = timeoutMillis;
        modelDownloader.throwIfCancelled();
        if (SystemClock.elapsedRealtime() > elapsedRealtime) {
            throw new IllegalStateException("Model download timed out.");
        }
    }
}

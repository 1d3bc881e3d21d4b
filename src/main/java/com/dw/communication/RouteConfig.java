/*
 * Keeps shared static routing state: the application context, a main-thread Handler and an
 * executor. init runs at most once under the class lock, guarded by the null check on appContext.
 * It restores the cached routing config only while that config is younger than a week, and it
 * restores the saved user id. saveUser writes the current user id back to the same preferences,
 * and only after init has set appContext. fetchText is a bounded HTTP GET helper for text.
 */
package com.dw.communication;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Loads and stores route settings kept in the "dw_route_v1" preferences.
 */
public abstract class RouteConfig {
    public static Context appContext;

    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long CONFIG_TTL = 7L * 24L * 60L * 60L * 1000L;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final androidx.emoji2.text.p_2 executor = new androidx.emoji2.text.p_2(12);

    public static boolean initialized;

    /** Fetches up to about 64 KB of text, or null when the response is not 200. */
    public static String fetchText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            // Any status other than 200 returns null without reading the body; the finally block
            // still disconnects.
            if (connection.getResponseCode() != 200) return null;
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                // The cap is checked after each read and before the write, so the output can pass
                // 65,536 bytes by up to one buffer. For example, at 63,000 bytes one more full
                // read is written and gives 67,096; the next read is then discarded and the loop
                // ends.
                while ((read = input.read(buffer)) > 0 && output.size() < 65_536) {
                    output.write(buffer, 0, read);
                }
                // A multi-byte character split by the cap decodes as a replacement character.
                return output.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Loads the cached config if it is less than a week old and restores the saved user. */
    public static synchronized void init(final ContextWrapper wrapper) {
        // Later calls return at once, so a second wrapper never replaces the first context.
        if (appContext != null) return;
        appContext = wrapper.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("dw_route_v1", Context.MODE_PRIVATE);
        long time = prefs.getLong("config_at", 0L);
        // A missing config_at reads as 0, which makes the age exceed the limit, so parsing is
        // skipped.
        if (System.currentTimeMillis() - time < CONFIG_TTL) {
            RoutingState.getInstance().parseConfig(prefs.getString("config", ""));
        }
        RoutingState router = RoutingState.getInstance();
        String user = prefs.getString("user", "");
        String normalized = user == null ? "" : user.trim().toLowerCase(Locale.ROOT);
        // The stored user is accepted only if its trimmed, lowercased form matches
        // uuidPattern; otherwise currentUserId is "".
        router.currentUserId = RoutingState.uuidPattern.matcher(normalized).matches() ? normalized : "";
    }

    public static void saveUser() {
        if (appContext == null) return;
        String id = RoutingState.getInstance().currentUserId;
        // An empty id is never written, so it cannot overwrite a user stored earlier.
        if (id.isEmpty()) return;
        appContext.getSharedPreferences("dw_route_v1", Context.MODE_PRIVATE)
                .edit().putString("user", id).apply();
    }
}

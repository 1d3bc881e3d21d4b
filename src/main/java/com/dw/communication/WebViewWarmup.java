package com.dw.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;

import java.util.ArrayList;

/**
 * Starts the WebView provider once per process, ahead of the first WebView, and runs the work that
 * waits for it afterwards. Used on the main thread only.
 */
public abstract class WebViewWarmup {
    public static final ArrayList<Runnable> pending = new ArrayList<>();
    public static boolean started;
    public static boolean ready;

    /** onReady, when given, runs once the provider is up: at once if it already is. */
    public static void warmUp(Activity activity, Runnable onReady) {
        if (onReady != null) {
            if (ready) {
                onReady.run();
                return;
            }
            pending.add(onReady);
        }
        if (started) {
            return;
        }
        started = true;
        Context appContext = activity.getApplicationContext();
        // Posted, so the activity finishes its own start first. Reading the default user agent
        // loads the provider; when that fails, the first WebView loads it lazily instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                WebSettings.getDefaultUserAgent(appContext);
            } catch (RuntimeException e) {
                Log.w("WebViewWarmup", "warm-up failed, falling back to lazy start-up", e);
            }
            flushPending();
        });
    }

    /** Marks the provider ready and runs the waiting work in the order it came. */
    public static void flushPending() {
        ready = true;
        ArrayList<Runnable> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }
}

package com.dw.communication;

import android.content.Context;
import android.os.Handler;

import browser.BrowserPage;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

import webview.WebViewAdapter;

public final class RouteConfigTask implements Runnable {

    /** Which job this task runs. */
    public final int mode;

    /** Builds the task. */
    public RouteConfigTask(BrowserPage page, WebViewAdapter source) {
        this.mode = 6;
    }

    /** Builds the task. */
    public RouteConfigTask(int mode) {
        this.mode = mode;
    }

    /** Does nothing. */
    private void doNothing() {
    }

    /** Runs the task work. */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                return;
            case 1: {
                boolean paused = MainActivity.previewsPaused;
                return;
            }
            case 2: {
                Handler handler = RouteConfig.mainHandler;
                RoutingState router = RoutingState.getInstance();
                String[] urls = RoutingState.relayUrls;
                boolean healthy = false;
                for (int offset = 0; offset < 2; offset++) {
                    String relay = urls[offset];
                    try {
                        String endpoint = relay + "?t=" + (System.currentTimeMillis() / 10000L);
                        String payload = RouteConfig.fetchText(endpoint);
                        if (payload != null && router.parseConfig(payload)) {
                            Context appContext = RouteConfig.appContext;
                            if (appContext != null) {
                                appContext.getSharedPreferences("dw_route_v1", 0).edit().putString("config", payload).putLong("config_at", System.currentTimeMillis()).apply();
                            }
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
                RouteConfig.saveUser();
                if (router.isActiveForUser() && router.isCoolingDown()) {
                    try {
                        RelayConfig relayConfig = router.config;
                        String base = relayConfig == null ? "https://api.app.example/relay" : relayConfig.baseUrl;
                        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/auth/v1/health").openConnection();
                        connection.setConnectTimeout(2000);
                        connection.setReadTimeout(2000);
                        connection.setRequestProperty("apikey", "YOUR_PUBLISHABLE_KEY");
                        boolean ok = connection.getResponseCode() == 200;
                        connection.disconnect();
                        healthy = ok;
                    } catch (Exception ignored) {
                    }
                    if (healthy) {
                        router.blockedUntil = 0L;
                        synchronized (router) {
                            router.recentRequestTimes.clear();
                        }
                    } else {
                        router.blockedUntil = System.currentTimeMillis() + router.cooldownMs;
                    }
                }
                return;
            }
            case 3:
                EglBase10Impl.EglConnection.a();
                return;
            case 4:
                EglBase14Impl.EglConnection.b();
                return;
            case 5:
                int elapsedMillis = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            default:
                WebViewWarmup.flushPending();
                return;
        }
    }
}

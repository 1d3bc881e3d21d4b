/*
 * Loads a game pack for a known mini app on a worker thread with a five-second limit, and calls
 * getCurrentPack on storage when the load throws, times out or is interrupted. The volatile
 * cancelled flag is checked before starting and again before that fallback, and the executor is
 * shut down on every path out of the method.
 */
package com.dw.communication;

import android.content.Context;

import app.session.SessionProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackgroundSync {
    public final CallbackDispatcher clock;
    public volatile boolean cancelled;
    public final VoiceProfileStore storage;
    public final SessionProvider sessionProvider;

    public final void runWithTimeout(final String appId) {
        if (!MiniAppRegistry.isKnownApp(appId) || cancelled) {
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
        try {
            try {
                executor.submit(new GamePackLoader(this, appId)).get(5000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (!cancelled) {
                    storage.getCurrentPack(appId);
                }
            }
        } finally {
            // shutdownNow interrupts a loader still running after the timeout, so a slow load does
            // not keep the worker thread alive.
            executor.shutdownNow();
        }
    }

    public BackgroundSync(Context ctx, SessionProvider sessionProvider, CallbackDispatcher clock) {
        this.storage = new VoiceProfileStore(ctx.getFilesDir(), 1);
        this.sessionProvider = sessionProvider;
        this.clock = clock;
    }
}

// Stand-in for Play Core's AssetPackManager (com.google.android.play.core.assetpacks), which needs
// the Play Store: no asset pack can be fetched or is installed here. Pack states come back empty,
// a fetch fails, and no pack has a location, so the callers report the pack as unavailable.
package com.google.android.play.core.assetpacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tasks.CompletionSource;
import app.webview.PackTask;

public class AssetPackManager {
    private final List<Object> listeners = new ArrayList<>();

    /** Fetches the packs: fails, as Play cannot deliver asset packs here. */
    public PackTask a(List<String> packNames) {
        CompletionSource source = new CompletionSource();
        source.fail(new IllegalStateException("Asset packs are not available without Google Play."));
        return source.task;
    }

    /** Removes a state listener. */
    public void b(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The states of the packs: none is known to Play here. */
    public PackTask c(List<String> packNames) {
        CompletionSource source = new CompletionSource();
        source.complete(new oblanex.session.PackTaskResult(0L, new HashMap()));
        return source.task;
    }

    /** Where a pack is installed: nowhere, no pack is installed by Play here. */
    public AssetPackLocation d(String packName) {
        return null;
    }

    /** Adds a state listener. States never change here, so it is never called. */
    public void e(Object listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}

/*
 * Tracks call ids in a shared time-limited cache and removes their notifications. Entries with
 * code 1 mark ids whose notification can be cancelled, while code 2 entries record ids already
 * seen so addCallIfNew reports each id once while its entry lives. Every access to the cache's
 * entry map is synchronized on the cache object.
 */
package com.dw.communication;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallNotifications {
    public static final TimedCache store = new TimedCache();
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cancelNotification(Context ctx, String callId) {
        TimedCache cache = store;
        synchronized (cache) {
            ((LinkedHashMap) cache.entries).remove(TimedCache.makeKey(1, callId == null ? "" : callId.trim()));
        }
        if (ctx != null) {
            NotificationManager ns = (NotificationManager) ctx.getSystemService("notification");
            if (ns != null) {
                // Notification id derived from the call id within the 0x50000000 range
                int nid = (callId == null ? 0 : callId.hashCode()) & 0xfffffff | 0x50000000;
                // The mask is applied before the OR, so a null id yields exactly 0x50000000 and
                // any other id keeps only its low 28 hash bits; both the untagged and the tagged
                // notification under that id are cancelled.
                ns.cancel(nid);
                ns.cancel("eagle_incoming_call", nid);
            }
        }
        final String fi = callId == null ? "" : callId.trim();
        // Posting to the main looper makes the task run later on the UI thread, whichever thread
        // called this method.
        mainHandler.post(new ServiceTaskRunnable(fi, 1));
    }

    public static void cancelAllExcept(Context ctx, HashSet keep) {
        ArrayList toCancel;
        TimedCache cache = store;
        long now = System.currentTimeMillis();
        synchronized (cache) {
            cache.evictExpired(now);
            toCancel = new ArrayList();
            for (TimedEntry entry : (Collection<TimedEntry>) ((LinkedHashMap) cache.entries).values()) {
                if (entry.code == 1 && !keep.contains(entry.label)) {
                    toCancel.add(entry.label);
                }
            }
        }
        // Cancelling waits until the lock is released and the loop has ended, because
        // cancelNotification removes from the same map, which must not change while its values are
        // being iterated.
        for (String cid : (ArrayList<String>) toCancel) {
            cancelNotification(ctx, cid);
        }
    }

    public static boolean addCallIfNew(String callId) {
        TimedCache cache = store;
        long now = System.currentTimeMillis();
        synchronized (cache) {
            String id = callId == null ? "" : callId.trim();
            // A null or blank id returns false without touching the cache.
            if (!id.isEmpty()) {
                // Expired entries are dropped first, so an id whose earlier record has timed out
                // counts as new again.
                cache.evictExpired(now);
                String key = TimedCache.makeKey(2, id);
                if (((LinkedHashMap) cache.entries).containsKey(key)) {
                    return false;
                }
                TimedEntry entry = new TimedEntry(now, 2, id);
                entry.dirty = true;
                cache.store(entry);
                return true;
            }
        }
        return false;
    }
}

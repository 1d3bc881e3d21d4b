/*
 * Keeps a bounded, time-limited record of recent labels, keyed by kind and text, so that acquire
 * admits each label only once within that window. acquire first expires old entries and rejects
 * blank or already recorded labels. Otherwise it stores a new entry and returns the urgent and
 * interruption flags it was given.
 */
package com.dw.communication;

import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class TimedCache {

    public final Serializable entries;
    public final long ttlMillis;

    public final int maxSize;

    /**
     * Defaults are a lifetime of 900000 ms and at most 200 entries.
     */
    public TimedCache() {
        this.entries = new LinkedHashMap<>();
        this.ttlMillis = Math.max(0L, 900_000L);
        this.maxSize = Math.max(1, 200);
    }

    public TimedCache(int maxSize, URL entries, long ttlMillis) {
        this.maxSize = maxSize;
        this.entries = new LinkedHashMap<>();
        this.ttlMillis = ttlMillis;
    }

    public synchronized TooManyStates acquire(String label, boolean urgent, boolean interruptionAllowed, long now) {
        String value = label == null ? "" : label.trim();
        if (value.isEmpty()) {
            return new TooManyStates(false, false);
        }

        evictExpired(now);
        String key = makeKey(1, value);

        // A label still recorded after eviction returns (false, false), so a repeat within the
        // lifetime is not reported again.
        if (((LinkedHashMap) entries).get(key) != null) {
            return new TooManyStates(false, false);
        }

        TimedEntry entry = new TimedEntry(now, 1, value);
        entry.dirty = urgent;

        store(entry);
        return new TooManyStates(urgent, interruptionAllowed);
    }

    public void evictExpired(long now) {
        ((LinkedHashMap) entries).entrySet().removeIf(new ExpiredEntryPredicate(this, now));
    }

    public void store(TimedEntry entry) {
        LinkedHashMap map = (LinkedHashMap) entries;
        map.put(makeKey(entry.code, entry.label), entry);
        // Drop the oldest entries beyond the size limit
        while (map.size() > maxSize) {
            Iterator iterator = map.entrySet().iterator();
            if (!iterator.hasNext()) break;
            iterator.next();
            iterator.remove();
        }
    }

    public static String makeKey(int kind, String label) {
        String prefix = switch (kind) {
            case 1 -> "CALL";
            case 2 -> "MESSAGE";
            // Any kind other than 1 or 2 throws a NullPointerException.
            default -> throw null;
        };
        return prefix + ":" + label;
    }
}

/*
 * Short-lived cache of ChatResult values scoped to one owner and key pair. updateKey switches the
 * scope, clearing entries and stale marks and incrementing version. get and fetchAndStore act only
 * while their owner and key match the current scope, so results for an old scope are neither
 * returned nor stored. Entries expire after five minutes of elapsed realtime, and at most 32 are
 * kept.
 */
package com.dw.communication;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class ResponseCache {
    public long version;
    public Object owner;
    public String ownerKey = "";
    public String requestKey = "";
    public final LinkedHashMap entries = new LinkedHashMap();
    public final HashSet staleKeys = new HashSet();
    public final HashSet pendingKeys = new HashSet();
    public final ClockSource clock;

    public ResponseCache(ClockSource clock) {
        this.clock = clock;
    }

    public final boolean updateKey(Object owner, String ownerKey, String requestKey) {
        // Owner is compared by identity and the keys by equals; an unchanged scope returns false
        // and keeps its cached entries.
        if (this.owner == owner && this.ownerKey.equals(ownerKey) && this.requestKey.equals(requestKey)) {
            return false;
        }
        entries.clear();
        staleKeys.clear();
        this.owner = owner;
        this.ownerKey = ownerKey;
        this.requestKey = requestKey;
        version++;
        return true;
    }

    public final ChatResult get(Object owner, String ownerKey, String cacheKey) {
        if (owner == null || this.owner != owner || !this.ownerKey.equals(ownerKey)) {
            return null;
        }
        TimestampedTarget entry = (TimestampedTarget) entries.get(cacheKey);
        // 300,000 ms is five minutes; an expired entry counts as a miss but stays in the map until
        // it is evicted or cleared.
        if (entry == null || SystemClock.elapsedRealtime() - entry.timestamp >= 300_000L) {
            return null;
        }
        return entry.target;
    }

    public final void put(String cacheKey, ChatResult result) {
        entries.put(cacheKey, new TimestampedTarget(result, SystemClock.elapsedRealtime()));
        staleKeys.remove(cacheKey);
        // LinkedHashMap keeps insertion order, and re-putting an existing key keeps its old place,
        // so eviction drops the earliest-inserted key; e.g. adding a 33rd key removes the first.
        while (entries.size() > 32) {
            Object firstKey = entries.keySet().iterator().next();
            entries.remove(firstKey);
        }
    }

    public final void fetchAndStore(Object owner, String cacheKey, String httpMethod,
                                    JSONObject payload, boolean canBeStale) {
        // The cacheKey argument is matched against ownerKey, and httpMethod is the key the parsed
        // result is stored under.
        if (owner == null || this.owner != owner || !this.ownerKey.equals(cacheKey)) return;
        ChatResult parsed = JsonUtils.parseChatResult(httpMethod, payload, canBeStale);
        if (parsed == null) return;
        put(httpMethod, parsed);
    }
}

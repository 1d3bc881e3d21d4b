/*
 * Callback that receives a key and value string pair and, if its condition allows, stores them in
 * the activity's action cache as a record for one packed item. All checks and writes happen under
 * the cache's lock, and the activity's scroll state is refreshed after the lock is released.
 */
package com.dw.communication;

import app.dispatch.ResultCache;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;

public final class CacheStoreConsumer implements BiConsumer {
    public final MainActivity activity;
    public final StateMatchCondition enabled;
    public final PackedRecord item;
    public final Conversation2 owner;
    public final String tag;

    public CacheStoreConsumer(MainActivity activity, StateMatchCondition enabled, PackedRecord item, Conversation2 owner, String tag) {
        this.activity = activity;
        this.enabled = enabled;
        this.item = item;
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void accept(Object keyObject, Object valueObject) {
        MainActivity activity = this.activity;
        StateMatchCondition enabled = this.enabled;
        PackedRecord item = this.item;
        Conversation2 owner = this.owner;
        String tag = this.tag;
        String key = (String) keyObject;
        String value = (String) valueObject;
        boolean previewsPaused = MainActivity.previewsPaused;
        // The condition is read on each call, so a consumer created earlier stops writing once the
        // condition turns false.
        if (!enabled.getAsBoolean()) {
            return;
        }
        ResultCache cache = activity.actionStore;
        boolean hasBaseUrl = activity.session.isOnDeviceTranslationEnabled();
        // An empty value also drops the tag, so the stored record never carries a tag without a
        // value.
        if (value.isEmpty()) {
            tag = "";
        }
        synchronized (cache) {
            // Rejects stale entries, as judged by the cache for this item, owner and translation
            // setting, and any key that is null or blank; a key or value longer than 16000
            // characters is also rejected, while one of exactly 16000 is accepted.
            if (!cache.isValid(item, owner, hasBaseUrl) || key == null || key.trim().isEmpty() || key.length() > 16000 || value.length() > 16000) {
                return;
            }
            // The tag is cut to its first 60 characters, so a 75-character tag stores only
            // characters 0 to 59; pending and store both use item.encode() as the key, so
            // repeating an item replaces its earlier record.
            cache.pending.put(item.encode(), new DescriptorRecord(item.extra, key, value, tag.substring(0, Math.min(60, tag.length()))));
            ((LinkedHashMap) cache.store).put(item.encode(), item);
            // Evict the oldest entries until both the count and size limits are met
            while (cache.pending.size() > 40 || cache.totalSize() > 256000) {
                // Removes the first key in pending's iteration order, and removeEntry must shrink
                // pending or this loop would not end.
                cache.removeEntry((String) cache.pending.keySet().iterator().next());
            }
        }
        activity.updateScrollState();
    }
}

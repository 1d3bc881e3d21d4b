package com.dw.communication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap in access order that drops its least recently used entry once it holds more
 * than maxSize entries. Callers synchronize on it.
 */
public final class BoundedLruMap extends LinkedHashMap {
    public final Object owner;
    public final int maxSize;

    /** A cache for owner that keeps at most maxSize entries. */
    public BoundedLruMap(Object owner, int maxSize) {
        super(16, 0.75F, true);
        this.owner = owner;
        this.maxSize = maxSize;
    }

    /** The table is made one larger than the number of entries it keeps. */
    public BoundedLruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = null;
        this.maxSize = initialCapacity - 1;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }
}

/*
 * An LRU cache of Bitmap values whose capacity counts kilobytes of each bitmap's allocated memory
 * rather than entries, so maxSize is a budget in KB.
 */
package com.dw.communication;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    // Size in kilobytes, never less than one.
    @Override // android.util.LruCache
    public final int sizeOf(Object key, Object value) {
        return Math.max(1, ((Bitmap) value).getAllocationByteCount() / 1024);
    }
}

package com.google.android.gms.internal.mlkit_genai_proofreading;

/**
 * The capacity an array needs to hold needed items: the current one while it fits, otherwise
 * half as large again plus one, or the next power of two when that is still too small.
 */
public abstract class b6_2 {
    public static int a(int capacity, int needed) {
        if (needed < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        if (needed <= capacity) {
            return capacity;
        }
        int grown = capacity + (capacity >> 1) + 1;
        if (grown < needed) {
            grown = Integer.highestOneBit(needed - 1) << 1;
        }
        return grown < 0 ? Integer.MAX_VALUE : grown;
    }
}

/*
 * Converts an exclusive upper bound i2 into an IntInterval that ends at i2 - 1, e.g. a(3, 7)
 * builds IntInterval(3, 6, 1).
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import ranges.IntInterval;

public abstract class zg {
    public static IntInterval a(int i, int i2) {
        // Subtracting 1 from Integer.MIN_VALUE would wrap around to Integer.MAX_VALUE, so that
        // bound returns EMPTY instead.
        if (i2 <= Integer.MIN_VALUE) {
            IntInterval empty = IntInterval.EMPTY;
            return IntInterval.EMPTY;
        }
        return new IntInterval(i, i2 - 1, 1);
    }
}

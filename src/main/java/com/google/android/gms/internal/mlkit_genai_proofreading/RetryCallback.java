package com.google.android.gms.internal.mlkit_genai_proofreading;

import sun.misc.Unsafe;

public final class RetryCallback {
    private RetryCallback() {
    }

    /**
     * A compare-and-swap of an object field that retries while the field still holds the
     * expected value, so a spurious failure does not count as a lost race.
     */
    public static boolean compareAndSwap(Unsafe unsafe, Object target, long offset, Object expected, Object update) {
        do {
            if (unsafe.compareAndSwapObject(target, offset, expected, update)) {
                return true;
            }
        } while (unsafe.getObject(target, offset) == expected);
        return false;
    }
}

/*
 * Supplies a millisecond timestamp whose source depends on mode: 0 gives wall-clock time, and any
 * other value gives SystemClock.elapsedRealtime(), which counts since boot and ignores clock
 * changes.
 */
package com.dw.communication;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class ClockSource implements LongSupplier {
    public final int mode;

    public ClockSource(int mode) {
        this.mode = mode;
    }

    @Override
    public final long getAsLong() {
        switch (mode) {
            case 0: return System.currentTimeMillis();
            default: return SystemClock.elapsedRealtime();
        }
    }
}

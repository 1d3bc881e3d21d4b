/*
 * Supplies the current wall-clock time in epoch milliseconds as a LongSupplier.
 */
package com.dw.communication;

import java.util.function.LongSupplier;

public final class SystemClockSupplier implements LongSupplier {
    @Override
    public final long getAsLong() {
        return System.currentTimeMillis();
    }
}

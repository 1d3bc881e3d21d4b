/*
 * Exposes a SpaceView check as a BooleanSupplier: kind 0 reports ensureActive, and every other
 * kind reports isAlive.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;

public final class BooleanSupplierAdapter implements BooleanSupplier {
    public final int kind;
    public final SpaceView source;

    public BooleanSupplierAdapter(SpaceView source, int kind) {
        this.kind = kind; this.source = source;
    }

    @Override
    public boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return source.ensureActive();
            default:
                return source.isAlive();
        }
    }
}

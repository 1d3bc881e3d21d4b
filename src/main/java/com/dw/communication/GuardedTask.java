package com.dw.communication;

import java.util.function.BooleanSupplier;

/**
 * The check a result passes before it is applied: the host's active check and then the screen's
 * own, so a result that comes back after either has gone away is dropped.
 */
public final class GuardedTask implements BooleanSupplier {
    public final int kind;
    public final BooleanSupplier activeCheck;
    public final BooleanSupplier screenCheck;

    public GuardedTask(BooleanSupplier activeCheck, BooleanSupplier screenCheck, int kind) {
        this.kind = kind;
        this.activeCheck = activeCheck;
        this.screenCheck = screenCheck;
    }

    @Override
    public final boolean getAsBoolean() {
        return activeCheck.getAsBoolean() && screenCheck.getAsBoolean();
    }
}

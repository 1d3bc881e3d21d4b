/*
 * Tracks whether a piece of asynchronous work is still wanted, using a ready flag, a cancel flag,
 * a token and an optional condition. Callers pass their token to isCurrent to learn whether their
 * result still applies. Flag reads take the instance lock, and a condition that throws counts as
 * false.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;

public final class ConditionalGate {
    public boolean ready;
    public boolean cancelled;
    public long token;
    public final int mode;
    public final BooleanSupplier condition;

    public ConditionalGate(BooleanSupplier booleanSupplier, int mode) {
        this.mode = mode;
        this.condition = booleanSupplier;
    }

    public final boolean isActive() {
        int mode = this.mode;
        synchronized (this) {
            switch (mode) {
                case 0:
                    return this.ready;
                case 1:
                    return this.ready;
                default:
                    return this.ready;
            }
        }
    }

    /**
     * For example, a caller holding token 4 gets false once the gate's token is 5, even if the
     * gate is ready and the condition holds.
     */
    public synchronized boolean isCurrent(long token) {
        return !this.cancelled && this.ready && this.token == token && evaluateSupplier();
    }

    /**
     * A null condition, or one that throws a RuntimeException, yields false instead of
     * propagating.
     */
    public boolean evaluateSupplier() {
        try {
            BooleanSupplier booleanSupplier = this.condition;
            if (booleanSupplier != null) {
                return booleanSupplier.getAsBoolean();
            }
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * A cancelled gate returns false without calling the condition. Mode 0 calls the condition
     * directly; other modes call it as a ConversationStillCurrent, and any RuntimeException from
     * that path yields false.
     */
    public boolean evaluateSupplierLocked() {
        int mode = this.mode;
        synchronized (this) {
            switch (mode) {
                case 0:
                    try {
                        if (this.cancelled) {
                            return false;
                        }
                        return this.condition.getAsBoolean();
                    } catch (RuntimeException ignored) {
                        return false;
                    }
                default:
                    try {
                        if (this.cancelled) {
                            return false;
                        }
                        return ((ConversationStillCurrent) this.condition).getAsBoolean();
                    } catch (RuntimeException ignored) {
                        return false;
                    }
            }
        }
    }
}

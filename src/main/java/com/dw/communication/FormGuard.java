/*
 * Tracks whether a form may still take evidence: it counts as open only while not closed and while
 * the supplied condition holds.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;

public final class FormGuard {
    public volatile boolean closed;
    public final BooleanSupplier openCondition;

    public final boolean isOpen() {
        // Once closed is set, the condition is not evaluated at all.
        return !closed && openCondition.getAsBoolean();
    }

    public final void warnIfClosed() {
        AppPrefs.requireInput("This form is no longer open. Reopen it before attaching evidence.", isOpen());
    }

    public FormGuard(BooleanSupplier openCondition) {
        this.openCondition = openCondition;
    }
}

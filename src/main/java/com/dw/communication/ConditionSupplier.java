/*
 * Exposes the gate's locked check as a BooleanSupplier; both kind branches call
 * evaluateSupplierLocked, so kind never changes the result.
 */
package com.dw.communication;

import java.util.function.BooleanSupplier;

public final class ConditionSupplier implements BooleanSupplier {
    public final int kind;
    public final ConditionalGate gate;
    public ConditionSupplier(ConditionalGate owner, int kind) { this.kind=kind;gate=owner; }
    @Override
    public final boolean getAsBoolean() { switch (kind) {
        case 0: return gate.evaluateSupplierLocked();
        default: return gate.evaluateSupplierLocked();
    }}
}

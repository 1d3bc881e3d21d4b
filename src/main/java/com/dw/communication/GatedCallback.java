/*
 * Forwards a boolean result to a ModelRepairCallback after AND-ing it with a fixed flag, so a gate
 * built with enabled false always reports false.
 */
package com.dw.communication;

public final class GatedCallback implements BooleanCallback {
    public final ModelRepairCallback target;
    public final boolean enabled;

    public GatedCallback(ModelRepairCallback target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void onResult(boolean allowed) {
        this.target.onResult(this.enabled && allowed);
    }
}

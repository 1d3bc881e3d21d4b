/*
 * A mutable pair of enabled and visible flags.
 */
package com.dw.communication;

public final class ToggleState {
    public boolean enabled;
    public boolean visible;

    public ToggleState(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }

    public ToggleState() {}
}

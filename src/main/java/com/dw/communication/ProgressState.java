/*
 * Holds a fixed snapshot of a progress display: three flags, a percent kept within 0–100 and a
 * message that is never null.
 */
package com.dw.communication;

public final class ProgressState {
    public final boolean enabled;
    public final boolean cancellable;
    public final boolean visible;
    public final int percent;
    public final String message;

    public ProgressState(boolean enabled, boolean cancellable, boolean visible, int percent, String message, int mode) {
        // Both branches assign the same values, so mode does not change the result.
        switch (mode) {
            case 1:
                this.enabled = enabled;
                this.cancellable = cancellable;
                this.visible = visible;
                // Clamping example: 130 becomes 100 and -5 becomes 0.
                this.percent = Math.max(0, Math.min(100, percent));
                this.message = message == null ? "" : message;
                break;
            default:
                this.enabled = enabled;
                this.cancellable = cancellable;
                this.visible = visible;
                this.percent = Math.max(0, Math.min(100, percent));
                this.message = message == null ? "" : message;
                break;
        }
    }
}

/*
 * Pairs a display name with a mode number that is normalised at construction, so the stored mode
 * is never 0.
 */
package com.dw.communication;

public final class ModeOption {
    public final String name;

    public final int mode;

    public ModeOption(String name, int mode) {
        this.name = name;
        // 0 stands for the default mode 3.
        this.mode = mode == 0 ? 3 : mode;
    }
}

/*
 * Progress update holding an active flag, a percent and a message object.
 */
package com.dw.communication;

import net.ResponseInfo;

public final class ProgressMessage {
    public final boolean active;
    public final int percent;
    public final Object message;

    public ProgressMessage(String message, int percent, boolean active) {
        this.active = active;
        // Percent is clamped to 0..100, so 150 becomes 100 and -5 becomes 0. A null message
        // becomes an empty string.
        this.percent = Math.max(0, Math.min(100, percent));
        this.message = message != null ? message : "";
    }

    /**
     * This form stores the response info as message and the failure count as percent, without
     * clamping.
     */
    public ProgressMessage(ResponseInfo responseInfo, int failureCount, boolean delayProgress) {
        this.message = responseInfo;
        this.percent = failureCount;
        this.active = delayProgress;
    }
}

/*
 * Gives a polling interval from shared state. Paused previews come first and return 45. A running
 * service that isn't stopping returns 60, and every other case returns 4. The values are read on
 * each call.
 */
package com.dw.communication;

import java.util.function.LongSupplier;

public final class PollingIntervalSupplier implements LongSupplier {
    public final MessagePollingService service;

    public PollingIntervalSupplier(MessagePollingService messagePollingService) {
        this.service = messagePollingService;
    }

    @Override
    public final long getAsLong() {
        MessagePollingService eagPollService = this.service;
        boolean paused = MainActivity.previewsPaused;
        boolean active = eagPollService.running;
        boolean closed = eagPollService.stopping;
        if (paused) {
            return 45L;
        } else if (active && !closed) {
            return 60L;
        } else {
            return 4L;
        }
    }
}

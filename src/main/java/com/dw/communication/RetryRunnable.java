/*
 * Delayed retry of a speech request for CallService. When it runs, it resubmits the same request
 * with the attempt count raised by one. It does so only if the service is still open, the session
 * generation is unchanged, and the throttle's last entry is still this request.
 */
package com.dw.communication;

public final class RetryRunnable implements Runnable {
    public final CallService owner;
    public final int generation;
    public final SpeechRequest session;
    public final String key;
    public final String label;
    public final boolean forced;
    public final boolean quiet;
    public final int attempt;

    public RetryRunnable(int generation, int attempt, SpeechRequest session, CallService owner, String key, String label, boolean forced, boolean quiet) {
        this.owner = owner;
        this.generation = generation;
        this.session = session;
        this.key = key;
        this.label = label;
        this.forced = forced;
        this.quiet = quiet;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        CallService service = this.owner;
        int generation = this.generation;
        SpeechRequest session = this.session;
        String key = this.key;
        String label = this.label;
        boolean forced = this.forced;
        boolean quiet = this.quiet;
        int newAttempt = this.attempt;
        if (!service.closed && generation == service.sessionId) {
            boolean isCurrent;
            MessageThrottle throttle = service.sessionState;
            // The last entry is read while holding the throttle's monitor, so a newer request
            // makes this retry a no-op.
            synchronized (throttle) {
                isCurrent = throttle.lastEntry == session;
            }
            if (isCurrent) {
                // For example, a runnable built with attempt 2 submits attempt 3, keeping the
                // original key, label and flags.
                service.submitRequest(generation, session, key, label, forced, quiet, true, newAttempt + 1);
            }
        }
    }
}

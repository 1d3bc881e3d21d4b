package oblanex.session;

import java.util.concurrent.ScheduledExecutorService;

/** Runs the repeated status polls of pack sessions. */
public final class PollScheduler {

    public final ScheduledExecutorService executor;

    public PollScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }
}

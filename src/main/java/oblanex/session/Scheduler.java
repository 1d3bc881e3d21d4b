package oblanex.session;

import java.util.concurrent.Executor;

/** Runs the background work of the asset pack components. */
public final class Scheduler {

    public final Executor executor;

    public Scheduler(Executor executor) {
        this.executor = executor;
    }
}

package oblanex.session;

import internal.WrappedProvider;

/** Coordinates pack sessions and their states, polling through pollScheduler. */
public final class Coordinator {

    public final Host host;
    public final WrappedProvider sessionProvider;
    public final WrappedProvider stateProvider;
    public final SharedComponent shared;
    public final PollScheduler pollScheduler;

    public Coordinator(Host host, WrappedProvider sessionProvider, WrappedProvider stateProvider, SharedComponent shared, PollScheduler pollScheduler) {
        this.host = host;
        this.sessionProvider = sessionProvider;
        this.stateProvider = stateProvider;
        this.shared = shared;
        this.pollScheduler = pollScheduler;
    }
}

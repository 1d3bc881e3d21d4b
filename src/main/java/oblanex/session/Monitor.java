package oblanex.session;

import internal.WrappedProvider;

/** Watches pack sessions: the sessions from sessionProvider, the extras from extraProvider. */
public final class Monitor {

    public final Host host;
    public final WrappedProvider sessionProvider;
    public final Scheduler scheduler;
    public final WrappedProvider extraProvider;
    public final SharedComponent shared;

    public Monitor(Host host, WrappedProvider sessionProvider, Scheduler scheduler, WrappedProvider extraProvider, SharedComponent shared) {
        this.host = host;
        this.sessionProvider = sessionProvider;
        this.scheduler = scheduler;
        this.extraProvider = extraProvider;
        this.shared = shared;
    }
}

/*
 * Builds one of two session collaborators on each get call: a Coordinator for mode 0 and a Monitor
 * for any other mode. Some injected sources are read at once through get and cast to the type they
 * must supply. sessionFactory and one other source are wrapped in a ProviderAdapter and a fresh
 * WrappedProvider, then passed on as providers rather than as values. Every call creates a new
 * object and new wrappers.
 */
package oblanex.session;

import common.ProviderAdapter;
import internal.ValueProvider;
import internal.WrappedProvider;

public final class ComponentProvider
implements ValueProvider {
    public final DelegatingProvider sessionFactory;
    public final int mode;
    public final WrappedProvider stateSource;
    public final WrappedProvider extraSource;
    public final WrappedProvider fallbackSource;
    public final WrappedProvider contextSource;

    public ComponentProvider(WrappedProvider contextSource, DelegatingProvider sessionFactory, WrappedProvider stateSource, WrappedProvider extraSource, WrappedProvider fallbackSource, int mode) {
        this.mode = mode;
        this.contextSource = contextSource;
        this.sessionFactory = sessionFactory;
        this.stateSource = stateSource;
        this.extraSource = extraSource;
        this.fallbackSource = fallbackSource;
    }

    @Override
    public final Object get() {
        // The default branch is written first, but case 0 is empty and falls out of the switch, so
        // only mode 0 reaches the Coordinator code after it.
        switch (this.mode) {
            default: {
                Host host = (Host)this.contextSource.get();
                ProviderAdapter sessionAdapter = new ProviderAdapter(this.sessionFactory, 8);
                WrappedProvider sessionProvider = new WrappedProvider(sessionAdapter);
                Scheduler scheduler = (Scheduler)this.stateSource.get();
                ProviderAdapter extraAdapter = new ProviderAdapter(this.extraSource, 8);
                WrappedProvider extraProvider = new WrappedProvider(extraAdapter);
                SharedComponent sharedComponent = (SharedComponent)this.fallbackSource.get();
                return new Monitor(host, sessionProvider, scheduler, extraProvider, sharedComponent);
            }
            case 0: 
        }
        Host host = (Host)this.contextSource.get();
        ProviderAdapter sessionAdapter = new ProviderAdapter(this.sessionFactory, 8);
        WrappedProvider sessionProvider = new WrappedProvider(sessionAdapter);
        // Source roles change with mode. Here stateSource is wrapped, extraSource must yield a
        // SharedComponent and fallbackSource a PollScheduler. The Monitor branch instead reads
        // stateSource as a Scheduler, wraps extraSource and takes the SharedComponent from
        // fallbackSource. A source of the wrong type fails with ClassCastException.
        ProviderAdapter stateAdapter = new ProviderAdapter(this.stateSource, 8);
        WrappedProvider stateProvider = new WrappedProvider(stateAdapter);
        SharedComponent sharedComponent = (SharedComponent)this.extraSource.get();
        PollScheduler pollScheduler = (PollScheduler)this.fallbackSource.get();
        return new Coordinator(host, sessionProvider, stateProvider, sharedComponent, pollScheduler);
    }
}

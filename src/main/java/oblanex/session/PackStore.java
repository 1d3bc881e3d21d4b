package oblanex.session;

import internal.WrappedProvider;

/** Runs pack requests through syncRunner and reports to holder; releasableProvider gives what to let go after. */
public final class PackStore {

    public final CancelListener2 syncRunner;
    public final PackHolder holder;
    public final WrappedProvider releasableProvider;

    public PackStore(CancelListener2 syncRunner, PackHolder holder, WrappedProvider releasableProvider) {
        this.syncRunner = syncRunner;
        this.holder = holder;
        this.releasableProvider = releasableProvider;
    }
}

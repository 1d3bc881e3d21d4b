/*
 * Serves values in three ways by mode: 0 builds a FormOpenHandler and 1 a SessionHandler from the
 * Host its source yields, and any other value returns the source's own value.
 */
package oblanex.session;

import internal.ValueProvider;
import internal.WrappedProvider;

public final class DelegatingProvider
implements ValueProvider {
    public WrappedProvider source;
    public final int mode;

    /**
     * The no-argument form sets mode 2 and leaves source null until it is assigned, so get throws
     * IllegalStateException before then.
     */
    public DelegatingProvider() {
        this.mode = 2;
    }

    public DelegatingProvider(WrappedProvider source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            default: {
                if (this.source == null) {
                    throw new IllegalStateException();
                }
                return this.source.get();
            }
            case 0: {
                Host host = (Host)this.source.get();
                return new FormOpenHandler(host);
            }
            case 1: 
        }
        Host host = (Host)this.source.get();
        return new SessionHandler(host);
    }
}

package app.async;

import java.util.concurrent.atomic.AtomicBoolean;

/** Notes whether a named resource was closed, so a leak can be reported. */
public final class CloseGuard {

    public final String name;
    public final AtomicBoolean closed = new AtomicBoolean();

    public CloseGuard(String name) {
        this.name = name;
    }

    public void close() {
        closed.set(true);
    }
}

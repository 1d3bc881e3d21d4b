package app.provider;

import app.inject.ValueSource;
import app.net.ConnectionPool;

/** Provides through a delegate that is set once, later; until then it holds the waiting pool. */
public final class DeferredProvider {

    public static final ValueSource EMPTY = () -> null;

    public ValueSource delegate = EMPTY;
    public ConnectionPool pool = new ConnectionPool();
}

package app.net;

/** The provider requests waiting for a deferred provider's delegate. */
public final class ConnectionPool {
}

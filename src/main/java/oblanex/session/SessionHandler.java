package oblanex.session;

/** Handles the pack sessions of the host. */
public final class SessionHandler {

    public final Host host;

    public SessionHandler(Host host) {
        this.host = host;
    }
}

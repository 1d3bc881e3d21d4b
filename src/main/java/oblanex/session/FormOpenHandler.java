package oblanex.session;

/** Opens pack sessions for the host. */
public final class FormOpenHandler {

    public final Host host;

    public FormOpenHandler(Host host) {
        this.host = host;
    }
}

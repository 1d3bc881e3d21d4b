package transport;

/** Where a transport's events go: the backend's name and its extras (null when none). */
public final class TransportContext {

    public final String backendName;
    public final byte[] extras;

    public TransportContext(String backendName, byte[] extras) {
        this.backendName = backendName;
        this.extras = extras;
    }
}

package translate;

/** A translation whose model could not be loaded; reason is the load failure code, as logged. */
public final class RequestLock extends Exception {

    public final int reason;

    public RequestLock(String message, int reason) {
        super(message);
        this.reason = reason;
    }
}

package app.workflow;

/** The failure of an asynchronous start-up. */
public final class RequestLock extends Exception {

    public RequestLock(String message, Throwable cause) {
        super(message, cause);
    }
}

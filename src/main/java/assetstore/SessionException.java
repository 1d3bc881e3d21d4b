package assetstore;

/** A failure in asset pack session bookkeeping, naming the session it concerns. */
public final class SessionException extends RuntimeException {
    public final int sessionId;

    public SessionException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }
}

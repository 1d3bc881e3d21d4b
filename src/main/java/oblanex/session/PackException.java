package oblanex.session;

/** An asset pack request that failed; status.code is the pack error code (negative). */
public class PackException extends Exception {

    /** The outcome of a failed request. */
    public static final class Status {
        public final int code;

        public Status(int code) {
            this.code = code;
        }
    }

    public final Status status;

    public PackException(int code) {
        super("Asset pack request failed with error code " + code);
        this.status = new Status(code);
    }
}

package telemetry;

/** Why a handle is reported: its number in the log (code). */
public enum CancelListener {
    UNKNOWN(0),
    NOT_CLOSED(1);

    public final int code;

    CancelListener(int code) {
        this.code = code;
    }
}

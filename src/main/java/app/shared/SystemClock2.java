package app.shared;

/** The error code reported with an inference. */
public enum SystemClock2 {
    NO_ERROR(0),
    UNKNOWN_ERROR(1);

    public final int code;

    SystemClock2(int code) {
        this.code = code;
    }
}

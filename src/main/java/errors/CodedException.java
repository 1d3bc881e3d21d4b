package errors;

/** A failure of an on-device AI feature, with its error code (e.g. -101: AICore missing or too old). */
public class CodedException extends Exception {

    public final int errorCode;

    public CodedException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}

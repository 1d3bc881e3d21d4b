package app.shared;

/** Text that is not valid in an encoding. */
public final class DecodingException extends Exception {

    public DecodingException(String message) {
        super(message);
    }
}

package x4;

/** A failure of an on-device ML feature: a model that is missing, not registered or failed. */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}

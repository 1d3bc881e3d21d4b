package translate;

/** A translation the native translator refused; reason is its code, as logged. */
public final class ActionHandler extends Exception {

    public final int reason;

    public ActionHandler(String message, int reason) {
        super(message);
        this.reason = reason;
    }
}

package app.webview;

/** A task completed by n; complete means closed for its owner. */
public final class q_2 extends OptionalTask {

    public boolean n(Object result) {
        return trySetResult(result);
    }
}

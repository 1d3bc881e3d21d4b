package tasks;

/** Keeps a callback until the work it waits for reports back. */
public final class CallbackHolder {

    public final Object callback;
    public final int kind;

    public CallbackHolder(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }
}

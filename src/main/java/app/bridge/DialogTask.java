package app.bridge;

/** A task of the given kind for its target. */
public final class DialogTask {

    public final Object target;
    public final int kind;

    public DialogTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}

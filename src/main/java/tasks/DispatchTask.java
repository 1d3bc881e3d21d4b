package tasks;

/** The change notice of a connection holder: the holder it belongs to and its kind. */
public final class DispatchTask {

    public final Object owner;
    public final int kind;

    public DispatchTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}

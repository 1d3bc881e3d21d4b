package app.remote;

/** A unit handed to a runner: its owner, its cells or request, and the kind of unit. */
public class Frame {

    public final int kind;
    public final Object owner;
    public Object cells;

    public Frame(Object owner, Object cells, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.cells = cells;
    }
}

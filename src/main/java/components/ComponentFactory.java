package components;

/** The factory of a registered component; kind tells which component it makes. */
public final class ComponentFactory {

    public final int kind;

    public ComponentFactory(int kind) {
        this.kind = kind;
    }
}

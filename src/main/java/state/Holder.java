package state;

/** Holds the object that the work is handed on to. */
public final class Holder {

    public final Object delegate;

    public Holder(Object delegate) {
        this.delegate = delegate;
    }
}

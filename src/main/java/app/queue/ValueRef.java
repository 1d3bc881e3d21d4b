package app.queue;

/** Holds one value. */
public final class ValueRef {

    public volatile Object value;
}

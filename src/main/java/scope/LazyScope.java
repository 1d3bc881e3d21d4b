package scope;

import reflection.PropertyHandle;

import values.ValueHolder;

/** A scope whose entries, a map by name, are computed on first read. */
public final class LazyScope {

    /** The delegated properties of a scope: entries first. */
    public static final PropertyHandle[] PROPERTIES = {new PropertyHandle() {
    }};

    public final ValueHolder entries;

    public LazyScope(ValueHolder entries) {
        this.entries = entries;
    }
}

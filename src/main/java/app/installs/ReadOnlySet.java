package app.installs;

import java.util.AbstractSet;

/** A set that cannot be changed; copyTo copies its elements to the front of an array. */
public abstract class ReadOnlySet extends AbstractSet {

    public abstract int copyTo(Object[] objects);
}

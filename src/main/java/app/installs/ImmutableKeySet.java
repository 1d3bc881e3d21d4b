/*
 * Answers contains and size from the map but copyTo and iteration from the list, so both must hold
 * the same keys for the set to agree with itself.
 */
package app.installs;

import java.util.Iterator;

// Set view that answers lookups from a map and iterates over a parallel list.
public final class ImmutableKeySet extends ReadOnlySet {

    public final transient DownloadHelper map;
    public final transient DownloadState3 list;

    public ImmutableKeySet(DownloadHelper map, DownloadState3 list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public final int copyTo(Object[] objects) {
        return this.list.copyTo(objects);
    }

    @Override
    public final boolean contains(Object object) {
        // A key mapped to a null value counts as absent.
        return this.map.get(object) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.count;
    }
}

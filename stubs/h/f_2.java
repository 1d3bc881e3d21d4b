// Stand-in for androidx.arch.core's SafeIterableMap (obfuscated h.f_2): entries in the order they
// were added, which may be iterated while they change.
package h;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class f_2 implements Iterable {
    /** The entries, in the order they were added. */
    public final ArrayList<Map.Entry> entries = new ArrayList<>();
    /** The iterators now running over the entries. */
    public final WeakHashMap j = new WeakHashMap();

    @Override
    public Iterator iterator() {
        b_2 iterator = new b_2(this);
        j.put(iterator, Boolean.FALSE);
        return iterator;
    }
}

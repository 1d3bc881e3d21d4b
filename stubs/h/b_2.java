// Stand-in for the iterator of androidx.arch.core's SafeIterableMap (obfuscated h.b_2): walks the
// entries by position, so entries added while it runs are reached too.
package h;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class b_2 implements Iterator {
    public final f_2 map;
    public int next;

    public b_2(f_2 map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return next < map.entries.size();
    }

    @Override
    public Map.Entry next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return map.entries.get(next++);
    }
}

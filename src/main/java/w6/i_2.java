package w6;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** A set being built, in the order its elements were added; h holds the elements as keys. */
public final class i_2 extends AbstractSet {

    public final LinkedHashMap h = new LinkedHashMap();

    @Override
    public boolean add(Object element) {
        return h.put(element, Boolean.TRUE) == null;
    }

    @Override
    public Iterator iterator() {
        return h.keySet().iterator();
    }

    @Override
    public int size() {
        return h.size();
    }
}

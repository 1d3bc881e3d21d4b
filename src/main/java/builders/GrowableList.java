package builders;

import java.util.AbstractList;
import java.util.Arrays;

/** A list that grows as items are added until it is made read-only; EMPTY is the shared empty one. */
public final class GrowableList extends AbstractList {

    public static final GrowableList EMPTY = new GrowableList();

    static {
        EMPTY.readOnly = true;
    }

    public Object[] items = new Object[10];
    public int length;
    public boolean readOnly;

    /** Throws once the list is read-only. */
    public void checkMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean add(Object item) {
        checkMutable();
        if (length == items.length) {
            items = Arrays.copyOf(items, length * 2);
        }
        items[length++] = item;
        return true;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        return items[index];
    }

    @Override
    public int size() {
        return length;
    }
}

// Stand-in for Guava's immutable list as ML Kit carries it (obfuscated y2.b_2; not to be had
// here): the first k items of an array, read with get.
package y2;

import java.util.AbstractList;

public final class b_2 extends AbstractList<Object> {
    public final Object[] items;
    public final int k;

    public b_2(Object[] items) {
        this.items = items.clone();
        this.k = items.length;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= k) {
            throw new IndexOutOfBoundsException("index " + index + " of " + k);
        }
        return items[index];
    }

    @Override
    public int size() {
        return k;
    }
}

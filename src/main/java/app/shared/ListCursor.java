package app.shared;

import java.util.ListIterator;

/** Steps through a language list. */
public final class ListCursor {

    private final ListIterator iterator;

    public ListCursor(ListIterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }
}

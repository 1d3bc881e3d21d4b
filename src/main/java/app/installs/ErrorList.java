package app.installs;

import java.util.Arrays;

/**
 * The items recorded on a timed operation, in order: the first size slots of elements. A log
 * record marks the list frozen when it takes the array over.
 */
public final class ErrorList {

    public Object[] elements = new Object[4];
    public int size;
    public boolean frozen;

    public void add(Object item) {
        if (frozen || size == elements.length) {
            elements = Arrays.copyOf(elements, Math.max(4, elements.length * 2));
            frozen = false;
        }
        elements[size++] = item;
    }
}

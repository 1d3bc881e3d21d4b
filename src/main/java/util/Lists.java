package util;

import java.util.List;
import java.util.NoSuchElementException;

/** Small helpers over lists. */
public final class Lists {

    private Lists() {
    }

    public static Object first(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }
}

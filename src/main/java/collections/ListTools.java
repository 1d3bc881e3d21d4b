package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** List helpers of the loaders. */
public final class ListTools {

    private ListTools() {
    }

    /** The list in its smallest form: the empty list, a one-element list, or the list trimmed. */
    public static List compact(ArrayList list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        if (list.size() == 1) {
            return Collections.singletonList(list.get(0));
        }
        list.trimToSize();
        return list;
    }
}

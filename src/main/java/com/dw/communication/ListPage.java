/*
 * Holds one page of list items together with whether more pages follow.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListPage {
    public final List items;
    public final boolean hasMore;

    /**
     * This ArrayList form copies the items and wraps them as unmodifiable, while the List form
     * below keeps the caller's list exactly as given.
     */
    public ListPage(ArrayList items, boolean hasMore) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.hasMore = hasMore;
    }

    public ListPage(List items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }
}

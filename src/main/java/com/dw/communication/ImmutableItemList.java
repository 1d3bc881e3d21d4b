/*
 * Keeps a read-only copy of the given list, so later changes to the source ArrayList do not show
 * through.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutableItemList {
    public final List items;

    public ImmutableItemList(ArrayList values) {
        this.items = Collections.unmodifiableList(new ArrayList(values));
    }
}

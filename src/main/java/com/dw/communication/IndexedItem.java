/*
 * Immutable pair of a contact request and an integer index.
 */
package com.dw.communication;

public final class IndexedItem {
    public final ContactRequest item;
    public final int index;

    public IndexedItem(ContactRequest item, int index) {
        this.item = item;
        this.index = index;
    }
}

/*
 * Delegate that returns the element at a fixed index in the items of the ChunkHolder it is read
 * from.
 */
package com.dw.communication;

import model.ChunkHolder;

public final class IndexedPropertyDelegate {
    public int index;

    public IndexedPropertyDelegate(int index) {
        this.index = index;
    }

    public Object getValue(Object thisRef, m7.v_2 property) {
        ChunkHolder instance = (ChunkHolder) thisRef;
        j7.i_2.e(instance, "thisRef");
        j7.i_2.e(property, "property");
        return instance.items.get(index);
    }

    /**
     * The no-argument constructor leaves index at 0.
     */
    public IndexedPropertyDelegate() {}
}

/*
 * Implements a growable List backed by an array, whose mutating methods first call ensureMutable.
 * Only the first size slots of elements hold list contents; the rest are spare capacity. get, set
 * and remove reject indexes outside 0 to size-1 through ensureIndexInRange, and every add, remove
 * and set bumps modCount. EMPTY_LIST is a shared list over a zero-length array built with mutable
 * false; copyWithCapacity makes a mutable copy with a chosen capacity.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ManagedArrayList extends ClickListener2 implements RandomAccess {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final ManagedArrayList EMPTY_LIST;
    public Object[] elements;
    public int size;

    static {
        EMPTY_LIST = new ManagedArrayList(EMPTY_OBJECTS, 0, false);
    }

    /**
     * The array is stored as given, not copied, and size must not exceed its length.
     */
    public ManagedArrayList(Object[] elements, int size, boolean mutable) {
        this.mutable = mutable;
        this.elements = elements;
        this.size = size;
    }

    @Override // java.util.AbstractList, java.util.List
    public final void add(int i, Object obj) {
        ensureMutable();
        // A negative i, or an i past size, falls through to the exception; i equal to size appends
        // at the end.
        if (i >= 0) {
            int currentSize = this.size;
            if (i <= currentSize) {
                int shifted = i + 1;
                Object[] current = this.elements;
                // With spare room, the tail from i shifts right by one in place; System.arraycopy
                // handles the overlapping ranges.
                if (currentSize < current.length) {
                    System.arraycopy(current, i, current, shifted, currentSize - i);
                } else {
                    // Growth is one and a half times plus one, never below 10: length 0 gives 10,
                    // length 10 gives 16, and length 16 gives 25. The two copies leave slot i open
                    // for the new element.
                    Object[] grown = new Object[Math.max(((current.length * 3) / 2) + 1, 10)];
                    System.arraycopy(this.elements, 0, grown, 0, i);
                    System.arraycopy(this.elements, i, grown, shifted, this.size - i);
                    this.elements = grown;
                }
                this.elements[i] = obj;
                this.size++;
                this.modCount++;
                return;
            }
        }
        throw new IndexOutOfBoundsException(a0.j_2.e(i, this.size, "Index:", ", Size:"));
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean add(Object obj) {
        ensureMutable();
        int currentSize = this.size;
        Object[] current = this.elements;
        // Grows only when full, by the same rule as the indexed add.
        if (currentSize == current.length) {
            this.elements = Arrays.copyOf(current, Math.max(((current.length * 3) / 2) + 1, 10));
        }
        Object[] target = this.elements;
        int index = this.size;
        this.size = index + 1;
        target[index] = obj;
        this.modCount++;
        return true;
    }

    public final ManagedArrayList copyWithCapacity(int i) {
        // A capacity below size would drop elements, so it is rejected. Capacity 0 passes only for
        // an empty list, and that list reuses the shared zero-length array.
        if (i < this.size) {
            throw new IllegalArgumentException();
        }
        Object[] copy = i == 0 ? EMPTY_OBJECTS : Arrays.copyOf(this.elements, i);
        return new ManagedArrayList(copy, this.size, true);
    }

    public final void ensureIndexInRange(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(a0.j_2.e(i, this.size, "Index:", ", Size:"));
        }
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object get(int i) {
        ensureIndexInRange(i);
        return this.elements[i];
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int i) {
        ensureMutable();
        ensureIndexInRange(i);
        Object[] current = this.elements;
        Object removed = current[i];
        int currentSize = this.size;
        // Removing the last element needs no shift; otherwise the tail moves left by one.
        if (i < currentSize - 1) {
            System.arraycopy(current, i + 1, current, i, (currentSize - i) - 1);
        }
        this.size--;
        this.modCount++;
        return removed;
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object set(int i, Object obj) {
        ensureMutable();
        ensureIndexInRange(i);
        Object[] current = this.elements;
        Object previous = current[i];
        current[i] = obj;
        this.modCount++;
        return previous;
    }

    @Override // java.util.AbstractCollection, java.util.List, java.util.Collection
    public final int size() {
        return this.size;
    }
}

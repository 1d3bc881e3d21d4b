package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/** A list that cannot change; l makes one of the first count items of an array. */
public final class o2_2 extends AbstractList implements s2_2, RandomAccess {
    private final Object[] items;

    public o2_2(Object[] items) {
        this.items = items;
    }

    public static o2_2 l(Object[] items, int count) {
        return new o2_2(Arrays.copyOf(items, count));
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public m2_2 listIterator(int index) {
        return new m2_2(super.listIterator(index));
    }
}

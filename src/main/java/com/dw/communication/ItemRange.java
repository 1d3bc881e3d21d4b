/*
 * Holds a mutable first/last integer range tagged with a fixed kind and converts it to an Android
 * Range; only kind 3 gets a custom string form.
 */
package com.dw.communication;

import android.util.Range;

public final class ItemRange {
    public final int kind;
    public int first;
    public int last;

    public ItemRange(int first, int last, int kind) {
        this.kind = kind;
        this.first = first;
        this.last = last;
    }

    public ItemRange(int first) {
        this.kind = 0;
        // Kind 0 requires a first value of at least 1, and last is left at 0.
        if (first < 1)
            throw new IllegalArgumentException("A form needs questions.");
        this.first = first;
    }

    public ItemRange() {
        kind = 4;
        first = -1;
        last = -1;
    }

    /**
     * The byte argument is ignored, so first and last both stay 0.
     */
    public ItemRange(int kind, byte _any) {
        this.kind = kind;
    }

    public boolean isSingle() {
        return last == first;
    }

    public Range toPair() {
        return new Range(first, last);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3:
                return "<" + first + " " +last+ ">";

        }
        return super.toString();
    }
}

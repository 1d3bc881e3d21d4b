package com.dw.communication;

import java.util.Comparator;

/**
 * Mode 0 sorts SenderOption by label ignoring case. Every other mode uses natural Comparable
 * order.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return ((SenderOption) obj).label.compareToIgnoreCase(((SenderOption) obj2).label);
            default:
                return ((Comparable) obj).compareTo((Comparable) obj2);
        }
    }
}

/*
 * Pairs a list with a timestamp; the list is stored as passed, not copied, so later changes to it
 * show through.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class TimedList {
    public final ArrayList entries;
    public final long timestamp;

    public TimedList(long j, ArrayList arrayList) {
        this.entries = arrayList;
        this.timestamp = j;
    }
}

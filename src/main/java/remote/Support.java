package remote;

import java.util.ArrayList;
import java.util.List;

/** Collects the errors of one remote config fetch; also the growth rule of the tag arrays. */
public final class Support {

    public final List<ErrorCode> errors = new ArrayList<>();

    public synchronized void record(ErrorCode code) {
        errors.add(code);
    }

    /** About 1.5 times the old length plus one, at least the needed length, never negative. */
    public static int expandedCapacity(int length, int needed) {
        int capacity = length + (length >> 1) + 1;
        if (capacity < needed) {
            int highestOneBit = Integer.highestOneBit(needed - 1);
            capacity = highestOneBit + highestOneBit;
        }
        return capacity < 0 ? Integer.MAX_VALUE : capacity;
    }
}

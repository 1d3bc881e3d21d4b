/*
 * Tests TimedCache map entries for expiry, as a Predicate over Map.Entry objects whose values are
 * TimedEntry instances.
 */
package com.dw.communication;

import java.util.Map;
import java.util.function.Predicate;

public final class ExpiredEntryPredicate implements Predicate {

    public final long maxAgeMillis;

    public final TimedCache owner;

    public ExpiredEntryPredicate(TimedCache owner, long maxAgeMillis) {
        this.owner = owner;
        this.maxAgeMillis = maxAgeMillis;
    }

    @Override
    public final boolean test(Object arg) {

        Map.Entry entry = (Map.Entry) arg;

        // Worked example with a ttl of 1000 and an entry stamped at 500: a reference of 1600 gives
        // an age of 1100, which expires; a reference of 1500 gives an age of 1000, which does not.
        long timestamp = ((TimedEntry) entry.getValue()).timestamp;

        // An entry expires once it is older than the cache lifetime
        return maxAgeMillis - timestamp > owner.ttlMillis;
    }
}

/*
 * Matches server records whose status is exactly "closed"; the check is case-sensitive and a null
 * status never matches.
 */
package com.dw.communication;

import java.util.function.Predicate;

public final class ClosedStatePredicate implements Predicate<ServerRecord> {
    @Override
    public final boolean test(ServerRecord it) {
        return "closed".equals(it.status);
    }
}

package com.dw.communication;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.function.Predicate;

/**
 * kind 0 matches a GroupMember by name. Any other kind matches a weak reference that is cleared or
 * that points at the target owner.
 */
public final class MatchPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public MatchPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean test(Object o) {
        switch (kind) {
            case 0:
                return ((GroupMember) o).name
                        .equals(((GroupMember) target).name);
            default: {
                AppUpdateManager owner = (AppUpdateManager) target;
                Reference reference = (WeakReference) o;
                return reference.get() == null || reference.get() == owner;
            }
        }
    }
}
